package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.reconcileTimeline
import com.ralronia.app.data.securePendingId
import java.io.File
import java.time.Instant
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var chatUpdateVersion = 0L

    private val app = application
    private val sessionStore = SessionStore(app)
    private val chatSocket = ChatSocket(app)
    private val pendingOptimistic = mutableMapOf<String, Long>()
    private val tempIds = AtomicLong(-1L)
    private val _state = MutableStateFlow(AppUiState())

    fun sendVideoMessage(file: File, durationMs: Int, expiresInSeconds: Int? = null, retryClientId: String? = null) {
        val chat = _state.value.activeChat
        val me = _state.value.me
        if (chat == null || me == null) return
        // The timer is optional; when given it must lie in 0..604 800 seconds, which is 7 × 24 ×
        // 3600, so at most seven days.
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }
        // A retry reuses its earlier client id, so the pendingOptimistic entry is overwritten
        // rather than duplicated.
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        // Community chats take the next value of a counter that starts at -1 and only decreases
        // (-1, -2, ...), while direct chats derive the id from clientId.
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion++
        val now = Instant.now().toString()
        val localUri = Uri.fromFile(file).toString()
        val optimistic = MessageDto(id = tempId, chat_id = chat.id, sender_id = me.id, kind = "video", media_url = localUri, duration_ms = durationMs, created_at = now, sending_state = "uploading", client_message_id = clientId, sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url))
        // The optimistic message goes into both the timeline and the chat preview before the
        // upload starts, so a later rollback can find it by tempId in either place.
        _state.value = _state.value.copy(chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)), chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic)))
        viewModelScope.launch { sendVideoUpload(chat, clientId, tempId, optimistic, file, durationMs, expiresInSeconds) }
    }

    fun sendChatMedia(uris: List<Uri>, caption: String = "", retryClientId: String? = null) {
        val chat = _state.value.activeChat
        val me = _state.value.me
        if (chat == null || me == null) return
        // Duplicate picks count once toward the limit of 10.
        val selected = uris.distinct()
        if (selected.isEmpty()) return
        if (selected.size > 10) {
            setMessage("Можно отправить до 10 фотографий")
            return
        }
        if (selected.size > 1 && selected.any { app.contentResolver.getType(it).orEmpty().startsWith("video/") }) {
            setMessage("Видео отправляется отдельно")
            return
        }
        // Past the check above, a batch of more than one item holds no videos, so the first item's
        // type decides the kind for the whole message.
        val kind = if (app.contentResolver.getType(selected.first()).orEmpty().lowercase(Locale.ROOT).startsWith("video/")) "media_video" else "photo"
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion++
        val now = Instant.now().toString()
        // The caption is capped at 4000 characters. Attachments get placeholder ids -1, -2, ... in
        // selection order, and the first item serves as the preview.
        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = me.id,
            text = caption.trim().take(4000),
            kind = kind,
            media_url = selected.first().toString(),
            sending_state = "uploading",
            client_message_id = clientId,
            sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url),
            created_at = now,
            media_items = selected.mapIndexed { index, uri ->
                MediaAttachmentDto((-(index + 1)).toLong(), if (kind == "photo") "image" else "video", uri.toString())
            },
        )
        _state.value = _state.value.copy(chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)), chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic)))
        viewModelScope.launch { sendChatMediaUpload(chat, clientId, tempId, optimistic, selected, me, kind) }
    }

    // Direct-chat sends waiting for the socket, keyed by client message id.
    private val pendingTextOutbound = LinkedHashMap<String, Triple<Long, String, Int?>>()
    private val pendingVoiceOutbound = LinkedHashMap<String, PendingVoiceSend>()

    /**
     * Only queued sends for the active direct chat are tried, and only while the socket is
     * connected. A send that returns false stays queued for the next flush.
     */
    private fun flushPendingChatSends() {
        val chat = _state.value.activeChat ?: return
        if (!_state.value.chatConnected || chat.isCommunity) return
        val textResends = arrayListOf<String>()
        pendingTextOutbound.forEach { (clientId, pending) ->
            if (pending.first == chat.id &&
                chatSocket.send(pending.second, clientId, pending.third)
            ) textResends.add(clientId)
        }
        // Entries are removed after the loop, because removing them during forEach would break the
        // iteration.
        textResends.forEach(pendingTextOutbound::remove)
        val voiceResends = arrayListOf<String>()
        pendingVoiceOutbound.forEach { (clientId, pending) ->
            if (pending.first == chat.id &&
                chatSocket.sendVoice(pending.second, pending.third, clientId, pending.expiresInSeconds)
            ) voiceResends.add(clientId)
        }
        voiceResends.forEach(pendingVoiceOutbound::remove)
    }

    // Marks the optimistic message failed and drops its queued resends.
    private fun rollbackOptimistic(clientId: String, tempId: Long, errorMessage: String, originatingChat: ChatDto) {
        // Dropping the queued resends keeps a later flush from sending a message already shown as
        // failed.
        pendingOptimistic.remove(clientId)
        pendingTextOutbound.remove(clientId)
        pendingVoiceOutbound.remove(clientId)
        val current = _state.value
        val updatedMessages = current.chatMessages.map { message ->
            if (message.id == tempId) {
                message.copy(sending_state = "failed")
            } else {
                message
            }
        }
        // Chat-list previews that still show the optimistic message are marked failed as well.
        _state.value = current.copy(
            message = errorMessage,
            chats = current.chats.map { chat -> restoreChat(originatingChat, tempId, chat) },
            activeChat = current.activeChat?.let { activeChat -> restoreChat(originatingChat, tempId, activeChat) },
            chatMessages = updatedMessages
        )
        // The failed copy of a direct-chat message is staged under its client id.
        if (!originatingChat.isCommunity) {
            updatedMessages.firstOrNull { it.id == tempId }?.let {
                viewModelScope.launch {
                    SecureMessages.get(sessionStore).stagePending(clientId, it)
                }
            }
        }
    }

    /**
     * Only the originating chat's preview is marked, and only while it still shows this temp
     * message; a newer preview is left as it is.
     */
    private fun restoreChat(originatingChat: ChatDto, tempId: Long, chat: ChatDto): ChatDto {
        if (chat.id != originatingChat.id) return chat
        val preview = chat.last_message ?: return chat
        return if (preview.id == tempId) chat.copy(last_message = preview.copy(sending_state = "failed")) else chat
    }

}
