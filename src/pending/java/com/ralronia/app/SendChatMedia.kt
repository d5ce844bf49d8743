package com.ralronia.app

import android.net.Uri
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import retrofit2.Response

internal suspend fun AppViewModel.runSendChatMedia(
    chat: ChatDto,
    clientId: String,
    pending: MessageDto,
    selected: List<Uri>,
    me: UserDto,
    kind: String,
    tempId: Long
) {
        try {
            if (!chat.isCommunity) {
                // Only non-community chats stage the pending message.
                SecureMessages.get(sessionStore).stagePending(clientId, pending)
            }
            val uploaded = mutableListOf<MediaAttachmentDto>()
            for (uri in selected) {
                // Stop if the signed-in user changed while uploading
                if (_state.value.me?.id != me.id) return
                val uploadType = if (kind == "media_video") "chat_video" else "chat_photo"
                val part = mediaPartFromUri(app, uri, uploadType)
                val response = if (chat.isCommunity) {
                    api.uploadChatMedia(part)
                } else {
                    val attachment = SecureMessages.get(sessionStore).upload(
                        chat.id,
                        uri,
                        if (kind == "photo") "image" else "video",
                        app.contentResolver.getType(uri) ?: "application/octet-stream"
                    )
                    // Wrapped in a successful Response so both branches share the checks below. A
                    // failed secure upload reaches the catch as an exception instead.
                    Response.success(attachment)
                }
                if (!response.isSuccessful) {
                    rollbackOptimistic(clientId, tempId, errorText(response), chat)
                    return
                }
                val media = response.body() ?: error("Сервер не вернул медиа")
                uploaded += MediaAttachmentDto(
                    media.id,
                    media.kind,
                    media.url,
                    media.content_type,
                    media.size_bytes
                )
            }
            // An empty selection makes first() throw, and the catch below turns that into a
            // rollback. The first upload supplies the message's mediaId and url.
            val first = uploaded.first()
            // Checked again because the uploads may have taken long enough for the user to change.
            if (_state.value.me?.id != me.id) return
            val active = _state.value.activeChat
            // The local list is patched only if this chat is still open. Otherwise only the send
            // below happens.
            if (active?.id == chat.id) _state.value = _state.value.copy(chatMessages = _state.value.chatMessages.map {
                if (it.id == tempId) it.copy(media_id = first.id, media_url = first.url, local_status = "sending", media_items = uploaded.toList()) else it
            })
            val response = api.sendChatMessage(
                chat.id,
                ChatMessageSendRequest(
                    kind = kind,
                    text = pending.text,
                    media_id = first.id,
                    client_id = clientId,
                    media_ids = if (kind == "photo") uploaded.map(MediaAttachmentDto::id) else emptyList()
                )
            )
            val message = response.body()
            if (response.isSuccessful && message != null) {
                handleChatMessage(message, clientId, chat)
            } else {
                rollbackOptimistic(clientId, tempId, errorText(response), chat)
            }
        } catch (error: Exception) {
            rollbackOptimistic(clientId, tempId, networkError(error), chat)
        }
}
