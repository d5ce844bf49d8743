package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageEditRequest
import com.ralronia.app.data.errorText
import com.ralronia.app.data.reconcileTimeline
import com.ralronia.app.data.securePendingId
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var api: RalroNiaApi

    private val _state = MutableStateFlow(AppUiState())

    // OPTIMISTIC UI: clientId -> tempId ожидающих ACK сообщений.
    private val pendingOptimistic: MutableMap<String, Long> = java.util.concurrent.ConcurrentHashMap<String, Long>()

    // Источник временных id для сообщений сообществ.
    private val tempIds = AtomicLong(-1L)

    // Версия локального снимка чатов, растёт при каждом оптимистичном действии.
    private var chatUpdateVersion = 0L

    fun sendChatMessage(text: String, expiresInSeconds: Int?) {
        val cleanText = text.trim()
        // With no active chat or signed-in user, nothing is sent and nothing is shown.
        val chat = _state.value.activeChat ?: return
        val user = _state.value.me ?: return
        // Whitespace-only input is dropped silently; the trimmed text is what gets sent.
        if (cleanText.isBlank()) return
        // Null means no timer; otherwise 0 to 604800 seconds (7 days) is accepted, and anything
        // outside shows an error and sends nothing.
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }

        // OPTIMISTIC UI: стабильный clientId + временный tempId.
        val clientId = java.util.UUID.randomUUID().toString()
        // Community chats take temp ids from a shared counter that counts down from -1 (first -1,
        // then -2, -3), so two sends never share one; other chats derive the temp id from the
        // clientId.
        val tempId = if (chat.isCommunity()) tempIds.getAndDecrement() else securePendingId(clientId)
        // The pending entry is registered before the request starts, so the ACK handler can find
        // this clientId and replace the temp message.
        pendingOptimistic[clientId] = tempId

        chatUpdateVersion += 1

        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = user.id,
            body = cleanText,
            type = "text",
            created_at = java.time.Instant.now().toString(),
            sender = ChatPeerDto(id = user.id, username = user.username, display_name = user.display_name, role = user.role, avatar_url = user.avatar_url),
            delivery_status = "sending",
            client_message_id = clientId,
        )
        // The optimistic message is merged into the current timeline and becomes the chat's last
        // message right away, before any network reply.
        val optimisticMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic))
        _state.value = _state.value.copy(
            chatMessages = optimisticMessages,
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )

        viewModelScope.launch {
            // The chat is captured at send time, so the ACK or rollback goes to the chat the
            // message was sent from even if the active chat has changed by then.
            val originatingChat = chat
            val request = ChatMessageSendRequest(body = cleanText, client_message_id = clientId, expires_in_seconds = expiresInSeconds)
            val response = try {
                api.sendChatMessage(chat.id, request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                rollbackOptimistic(clientId, tempId, networkError(e), originatingChat)
                return@launch
            }
            val body = response.body()
            // A successful status with an empty body is treated like a failure and rolls the
            // optimistic message back.
            if (response.isSuccessful && body != null) {
                handleChatMessage(body, clientId, originatingChat)
            } else {
                rollbackOptimistic(clientId, tempId, errorText(response), originatingChat)
            }
        }
    }

    fun sendChatReply(text: String, replyToId: Long?, expiresInSeconds: Int? = null) {
        // Без цитируемого сообщения отправляется обычное сообщение.
        if (replyToId == null) { sendChatMessage(text, expiresInSeconds); return }
        val cleanText = text.trim()
        val chat = _state.value.activeChat ?: return
        val user = _state.value.me ?: return
        if (cleanText.isBlank()) return
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }

        // OPTIMISTIC UI: стабильный clientId + временный tempId.
        val clientId = java.util.UUID.randomUUID().toString()
        // Same temp-id rule as plain sends: a countdown for communities, derived from clientId
        // otherwise.
        val tempId = if (chat.isCommunity()) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion += 1

        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = user.id,
            body = cleanText,
            type = "text",
            created_at = java.time.Instant.now().toString(),
            sender = ChatPeerDto(id = user.id, username = user.username, display_name = user.display_name, role = user.role, avatar_url = user.avatar_url),
            delivery_status = "sending",
            client_message_id = clientId,
            reply_to_id = replyToId,
        )
        val optimisticMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic))
        _state.value = _state.value.copy(
            chatMessages = optimisticMessages,
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )

        viewModelScope.launch {
            val originatingChat = chat
            val request = ChatMessageSendRequest(
                body = cleanText,
                client_message_id = clientId,
                reply_to_id = replyToId,
                expires_in_seconds = expiresInSeconds,
            )
            val response = try {
                api.sendChatMessage(chat.id, request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                rollbackOptimistic(clientId, tempId, networkError(e), originatingChat)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                handleChatMessage(body, clientId, originatingChat)
            } else {
                rollbackOptimistic(clientId, tempId, errorText(response), originatingChat)
            }
        }
    }

    fun editChatMessage(messageId: Long, text: String) {
        val cleanText = text.trim()
        if (cleanText.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.editMessage(messageId, MessageEditRequest(cleanText))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                response.body()?.let { updated ->
                    val updatedMessage = updated
                    // Only the message with a matching id is replaced; if it is not loaded, the
                    // timeline stays unchanged.
                    val updatedMessages = _state.value.chatMessages.map { if (it.id == updatedMessage.id) updatedMessage else it }
                    val updatedChats = _state.value.chats.map { chatItem ->
                        if (chatItem.last_message?.id == updatedMessage.id) chatItem.copy(last_message = updatedMessage) else chatItem
                    }
                    // The active chat is patched too, so its last-message preview matches the
                    // edited text.
                    val updatedActive = _state.value.activeChat
                        ?.let { active -> if (active.last_message?.id == updatedMessage.id) active.copy(last_message = updatedMessage) else active }
                    _state.value = _state.value.copy(
                        chatMessages = updatedMessages,
                        chats = updatedChats,
                        activeChat = updatedActive,
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

}
