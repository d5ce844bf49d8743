package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.UserDto
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var chatUpdateVersion: Long = 0L
    private var typingStopJob: Job? = null
    private val pendingOptimistic = mutableMapOf<String, Long>()
    private val pendingTextOutbound = linkedMapOf<String, Triple<Long, String, Int?>>()
    private val pendingVoiceOutbound = linkedMapOf<String, PendingVoiceSend>()
    private val _state = MutableStateFlow(
        AppUiState(
            api = DEFAULT_CLOSE_API,
        )
    )

/**
 * The id of the matching placeholder is returned by `pendingOptimistic.remove` and becomes
 * `optimisticDb`. The client id is dropped from all three pending maps first, even when the event
 * is later ignored.
 */
internal fun handleChatMessage(message: MessageDto, clientId: String?, originatingChat: ChatDto?) {
        chatUpdateVersion += 1
        val optimisticDb = clientId?.let { cid ->
            pendingTextOutbound.remove(cid)
            pendingVoiceOutbound.remove(cid)
            pendingOptimistic.remove(cid)
        }
        _state.value.let { current0 ->
            if (!current0.loggedIn) return@handleChatMessage
            // An event that carries its originating chat is only applied when it is the user's own
            // message. Messages from others arriving this way leave the state untouched.
            if (originatingChat != null && current0.me?.id != message.sender_id) {
                return@let
            }
            // A cleared message only removes its placeholder from the open chat. The chat list
            // preview is not changed.
            if (messageWasCleared(message)) {
                if (optimisticDb != null) {
                    val active = current0.activeChat
                    if (active != null && active.id == message.chat_id) {
                        _state.value = current0.copy(
                            chatMessages = current0.chatMessages.filterNot { it.id == optimisticDb },
                        )
                    }
                }
                return@let
            }
            val isActive = current0.activeChat?.id == message.chat_id
            val chatMsgs = current0.chatMessages
            val replacedOptimistic = if (optimisticDb != null) {
                chatMsgs.filterNot { it.id == optimisticDb }
            } else {
                chatMsgs
            }
            // Only the open chat's list is held in memory, so a message for any other chat leaves
            // `chatMessages` as it is.
            val mergedMessages = if (!isActive) {
                chatMsgs
            } else {
                // Matching on either the server id or the client id lets an echo or a redelivery
                // replace the existing entry instead of appending a duplicate.
                val idx = replacedOptimistic.indexOfFirst {
                    it.id == message.id ||
                        (message.client_id != null && it.client_id == message.client_id)
                }
                if (idx >= 0) {
                    replacedOptimistic.toMutableList().also { list ->
                        val prev = list[idx]
                        // Receipt times already stored locally win over the incoming ones, so a
                        // late copy cannot erase a delivered or read mark.
                        list[idx] = message.copy(
                            delivered_at = prev.delivered_at ?: message.delivered_at,
                            read_at = prev.read_at ?: message.read_at,
                        )
                    }
                } else {
                    replacedOptimistic + message
                }
            }
            val listChat = current0.chats.firstOrNull { it.id == message.chat_id }
            val openChatForList = current0.activeChat?.takeIf { isActive }
                ?: originatingChat?.takeIf { it.id == message.chat_id }
            // The row from the chat list is preferred over the open-chat copy. With neither
            // present, no chat row is written.
            val targetChat = listChat ?: openChatForList
            val previous = targetChat?.last_message
            // The chat preview only moves to this message unless it is older than a different preview message.
            val isNewer = previous?.let { preview ->
                preview.id == message.id ||
                    (optimisticDb != null && preview.id == optimisticDb) ||
                    (
                        message.created_at != null &&
                            preview.created_at != null &&
                            message.created_at!! >= preview.created_at!!
                        )
            } ?: true
            // Receipts carry over only when the preview is this same message, matched by server id
            // or client id.
            val mergedLast = previous?.takeIf {
                it.id == message.id || (message.client_id != null && it.client_id == message.client_id)
            }
            val withStatus = message.copy(
                delivered_at = mergedLast?.delivered_at ?: message.delivered_at,
                read_at = mergedLast?.read_at ?: message.read_at,
            )
            val upsertChatRow = targetChat?.let { chat ->
                if (isNewer) chat.copy(last_message = withStatus) else chat
            }
            _state.value = current0.copy(
                chats = if (upsertChatRow != null) upsertChat(current0.chats, upsertChatRow) else current0.chats,
                activeChat = if (isActive && upsertChatRow != null) upsertChatRow else current0.activeChat,
                chatMessages = mergedMessages,
            )
        }
}

fun onVoiceRecording(active: Boolean) {
        val chatId = _state.value.activeChat?.id ?: return
            RealtimeManager.sendVoiceRecording(chatId, active = active)
}

fun onChatTyping(value: String) {
        val chatId = _state.value.activeChat?.id ?: return
            // Each keystroke cancels the pending stop call before starting a new one. Blank input
            // sends the stop signal at once.
            typingStopJob?.cancel()
            if (value.isNotBlank()) {
                RealtimeManager.sendTyping(chatId, active = true)
                typingStopJob = viewModelScope.launch {
                    onChatTypingStop(chatId)
                }
            } else {
                RealtimeManager.sendTyping(chatId, active = false)
            }
}

internal fun updateChatActivity(chatId: Long, userId: Long, activity: ChatActivityDto?) {
        val chatUsers = ( _state.value.chatActivityUsers[chatId] ?: emptyMap()
            ).toMutableMap()
            if (activity == null) {
                chatUsers.remove(userId)
            } else {
                chatUsers[userId] = activity
            }
            val activityUsers = ( _state.value.chatActivityUsers).toMutableMap()
            // Empty entries are removed, so a missing key always means no activity.
            if (chatUsers.isEmpty()) {
                activityUsers.remove(chatId)
            } else {
                activityUsers[chatId] = chatUsers
            }
            val summaryActivities = ( _state.value.chatActivities).toMutableMap()
            if (chatUsers.isEmpty()) {
                summaryActivities.remove(chatId)
            } else {
                // `toMutableMap` keeps insertion order, so the summary shows the kind of the
                // earliest user still active. Updating an existing user keeps that user's
                // position.
                summaryActivities[chatId] = chatUsers.values.first().kind
            }
            val activeChatId = _state.value.activeChat?.id
            val isActive = activeChatId == chatId
            // The typing and recording flags are recomputed only for the open chat. For other
            // chats the current flags are kept.
            _state.value = _state.value.copy(
                chatActivities = summaryActivities,
                chatActivityUsers = activityUsers,
                    activeChatPeerTyping = if (isActive) chatUsers.values.any { it.kind == "typing" }
                    else _state.value.activeChatPeerTyping,
                    activeChatPeerVoiceRecording = if (isActive)
                    chatUsers.values.any { it.kind == "voice_recording" }
                    else _state.value.activeChatPeerVoiceRecording,
            )
}

private fun updatePeerPresenceChat(userId: Long, hidden: Boolean, online: Boolean, lastSeen: String?, chat: ChatDto,): ChatDto =
        chat.copy(
            peer = updatePeerPresencePeer(userId, hidden, online, lastSeen, chat.peer),
        )

private fun updatePeerPresencePeer(userId: Long, hidden: Boolean, online: Boolean, lastSeen: String?, user: ChatPeerDto?,): ChatPeerDto? {
        if (user == null || user.id != userId) return user
            // A hidden presence forces offline and clears last-seen, even if a time was given. A
            // null `lastSeen` keeps the previous value.
            val nextOnline = if (hidden) false else online
            val nextLastSeen = if (hidden) null else lastSeen ?: user.last_seen_at
            return user.copy(online = nextOnline, last_seen_at = nextLastSeen)
}

internal fun updatePeerPresence(userId: Long, online: Boolean, lastSeen: String?, hidden: Boolean = false) {
        val current = _state.value
        val updatedChats = current.chats.map { chat ->
            updatePeerPresenceChat(userId, hidden, online, lastSeen, chat)
        }
        val updatedActiveChat = current.activeChat?.let {
            updatePeerPresenceChat(userId, hidden, online, lastSeen, it)
        }
        // The `hidden` flag is not applied to the user's own record.
        val updatedMe = current.me?.let { me ->
            if (me.id != userId) me else me.copy(
                online = online,
                last_seen_at = lastSeen ?: me.last_seen_at,
            )
        }
        val updatedViewedProfile = current.viewedProfile?.let { user ->
            if (user.id != userId) user else user.copy(
                online = if (hidden) false else online,
                last_seen_at = if (hidden) null else lastSeen ?: user.last_seen_at,
            )
        }
        _state.value = current.copy(
            me = updatedMe,
            chats = updatedChats,
            activeChat = updatedActiveChat,
            viewedProfile = updatedViewedProfile,
        )
}
}
