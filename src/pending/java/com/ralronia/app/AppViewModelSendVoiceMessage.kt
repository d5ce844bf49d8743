package com.ralronia.app

import android.net.Uri
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.errorText
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

internal suspend fun AppViewModel.sendVoiceMessage(
    chat: ChatDto,
    clientId: String,
    pending: MessageDto,
    file: File,
    tempId: Long,
    durationMs: Int,
    expiresInSeconds: Int?,
) {
    // Set only after the server accepts the message, so the recorded file survives every failure
    // path.
    var deleteFile = false
    try {
        // Вне сообществ ожидающее сообщение сначала сохраняется в SecureMessages.
        if (!chat.isCommunity) {
            SecureMessages.get(sessionStore).stagePending(clientId, pending)
        }

        val voiceBody = file.asRequestBody("audio/mp4".toMediaTypeOrNull())
        val voicePart = MultipartBody.Part.createFormData("file", file.name, voiceBody)
        val upload = if (chat.isCommunity) {
            api.uploadVoice(voicePart)
        } else {
            // Вне сообществ файл загружается через SecureMessages.
            val uploaded = SecureMessages.get(sessionStore)
                .upload(chat.id, Uri.fromFile(file), "voice", "audio/mp4")
            // Wrapped so both upload paths share the same success and empty-body checks below.
            Response.success(uploaded)
        }
        if (!upload.isSuccessful) {
            rollbackOptimistic(clientId, tempId, errorText(upload), chat)
            return
        }
        val voice = upload.body()
            ?: run {
                rollbackOptimistic(clientId, tempId, "Сервер не вернул голосовое сообщение", chat)
                return
            }
        // The list is only patched while this chat is open; otherwise nothing changes here.
        if (_state.value.activeChat?.id == chat.id) {
            // Подставляем загруженное вложение в оптимистичное сообщение.
            _state.value = _state.value.copy(
                chatMessages = _state.value.chatMessages.map { message ->
                    if (message.id == tempId) {
                        message.copy(media_id = voice.id, media_url = voice.url, local_status = "sending")
                    } else {
                        message
                    }
                },
            )
        }
        val response = api.sendChatMessage(
            chat.id,
            ChatMessageSendRequest(
                kind = "voice",
                media_id = voice.id,
                duration_ms = durationMs,
                client_id = clientId,
                expires_in_seconds = expiresInSeconds,
            ),
        )
        val sent = response.body()
        // A successful status with no body counts as a failure and is rolled back too.
        if (!response.isSuccessful || sent == null) {
            rollbackOptimistic(clientId, tempId, errorText(response), chat)
        } else {
            deleteFile = true
            handleChatMessage(sent, clientId, chat)
        }
    } catch (error: Exception) {
        // Any exception from staging, upload or send also rolls back, and the file is kept.
        rollbackOptimistic(clientId, tempId, networkError(error), chat)
    } finally {
        if (deleteFile) {
            // A failed delete is ignored so it cannot turn a completed send into an error.
            runCatching { file.delete() }
        }
    }
}
