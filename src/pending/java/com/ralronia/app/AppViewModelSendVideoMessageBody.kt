package com.ralronia.app

import android.net.Uri
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.VideoCache
import com.ralronia.app.data.errorText
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

/**
 * Uploads the video, then posts a message referencing it. Every failure path rolls back the
 * optimistic message keyed by clientId and tempId.
 */
internal suspend fun AppViewModel.sendVideoMessageBody(
    chat: ChatDto,
    clientId: String,
    pending: MessageDto,
    file: File,
    tempId: Long,
    durationMs: Int,
    expiresInSeconds: Int?,
) {
    try {
        // Only non-community chats stage the pending message with SecureMessages before the upload
        // starts.
        if (!chat.isCommunity) SecureMessages.get(sessionStore).stagePending(clientId, pending)
        val part = MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody("video/mp4".toMediaTypeOrNull()),
        )
        val upload = if (chat.isCommunity) {
            api.uploadVideoMessage(part)
        } else {
            val encryptedVideo = SecureMessages.get(sessionStore).upload(
                chat.id,
                Uri.fromFile(file),
                "video_message",
                "video/mp4",
            )
            // Wraps the encrypted upload in a successful Response so both paths share the success
            // and body checks below.
            Response.success(encryptedVideo)
        }
        if (!upload.isSuccessful) {
            rollbackOptimistic(clientId, tempId, upload.errorText(), chat)
            return
        }
        val media = upload.body() ?: run {
            rollbackOptimistic(clientId, tempId, "Сервер не вернул видео", chat)
            return
        }
        VideoCache.rememberUpload(app, media.url, file)
        // Patches the message list only while this chat is still open, because the list may belong
        // to another chat by now.
        if (_state.value.activeChat?.id == chat.id) {
            _state.value = _state.value.copy(
                chatMessages = _state.value.chatMessages.map {
                    if (it.id == tempId) {
                        it.copy(
                            media_url = media.url,
                            media_id = media.id,
                            local_status = "sending",
                        )
                    } else {
                        it
                    }
                },
            )
        }

        val response = api.sendChatMessage(
            chat.id,
            ChatMessageSendRequest(
                kind = "video",
                media_id = media.id,
                duration_ms = durationMs,
                client_id = clientId,
                expires_in_seconds = expiresInSeconds,
            ),
        )
        val message = response.body()
        if (response.isSuccessful && message != null) {
            handleChatMessage(message, clientId, chat)
        } else {
            rollbackOptimistic(clientId, tempId, response.errorText(), chat)
        }
    } catch (e: Exception) {
        // Exceptions from either upload path or the send end in the same rollback.
        rollbackOptimistic(clientId, tempId, networkError(e), chat)
    }
}
