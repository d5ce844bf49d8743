package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageReceiptRequest
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.UserEventEnvelope
import com.ralronia.app.data.placeCallEvents
import com.ralronia.app.data.securePendingId
import com.ralronia.app.realtime.LynxNotifications
import java.util.Collections
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val sessionStore = SessionStore(application)
    private var api: RalroNiaApi = createRalroNiaApi(application, sessionStore)

    private val pendingOptimistic: MutableMap<String, Long> = Collections.synchronizedMap(mutableMapOf<String, Long>())
    private val pendingTextOutbound = LinkedHashMap<String, Triple<Long, String, Int>>()
    private val pendingVoiceOutbound = LinkedHashMap<String, PendingVoiceSend>()
    private val deletedCommentIds = mutableSetOf<Long>()
    private var chatUpdateVersion = 0L
    private val chatActivityClearJobs = mutableMapOf<Pair<Long, Long>, Job>()
    private var rawNotifications: List<NotificationDto> = emptyList()
    private val _state = MutableStateFlow(AppUiState())

    // Applies a real-time user event to the UI state.
    internal fun handleUserEvent(event: UserEventEnvelope) {
        when (event.type) {
            "chat.updated", "chat.receipt" -> {
                // The counter is bumped before the early return below, so it counts every update
                // or receipt event, including ones whose chat is then dropped.
                chatUpdateVersion += 1
                // If visibleChatAfterRemoval gives null, the whole event is ignored: no state
                // change and no delivered receipt.
                val eventChat = event.chat?.let { visibleChatAfterRemoval(it) } ?: return
                val currentActive = _state.value.activeChat
                val currentMessages = _state.value.chatMessages
                // A message already covered by a clear counts as absent, so the chat snapshot is
                // still merged but the message list stays as it is.
                val serverMessage = event.message?.takeUnless(::messageWasCleared)?.also { message ->
                    if (eventChat.isCommunity) {
                        // Cache the incoming message for community chats.
                        viewModelScope.launch {
                            SecureMessages.get(sessionStore).cacheRemoteHistory(eventChat.id, listOf(message))
                        }
                    }
                }
                // The loaded message list only changes when the event is for the open chat; other
                // chats just get their snapshot upserted.
                val messages = if (currentActive?.id == eventChat.id && serverMessage != null) {
                    val clientId = event.client_id
                    // The client id is removed from all three pending maps. Only the value from
                    // pendingOptimistic, the last expression, is used as the placeholder id to
                    // filter out.
                    val pendingId = clientId?.let {
                        pendingTextOutbound.remove(it)
                        pendingVoiceOutbound.remove(it)
                        pendingOptimistic.remove(it)
                    }
                    val withoutPending = pendingId?.let { currentMessages.filterNot { item -> item.id == it } }
                        ?: currentMessages
                    // For positive chat ids the encrypted placeholder id comes from the client id.
                    // If securePendingId throws, the list is left as is. An item whose id equals
                    // the server id is never dropped here.
                    val withoutEncryptedPending = if (eventChat.id > 0L && clientId != null) {
                        runCatching { securePendingId(clientId) }.getOrNull()?.let { pending ->
                            withoutPending.filterNot { item -> item.id == pending && item.id != serverMessage.id }
                        } ?: withoutPending
                    } else withoutPending
                    // Call messages also match on call_id, so a later state of the same call
                    // replaces the earlier entry instead of adding a second one.
                    val existingIndex = withoutEncryptedPending.indexOfFirst { item ->
                        item.id == serverMessage.id ||
                            (
                                serverMessage.kind == "call" &&
                                    serverMessage.call_id != null &&
                                    item.kind == "call" &&
                                    item.call_id == serverMessage.call_id
                                )
                    }
                    // A "deleted" message is removed. A known message is replaced at its index,
                    // keeping its position. Anything else is appended at the end.
                    val updated = when {
                        serverMessage.kind == "deleted" ->
                            withoutEncryptedPending.filterNot { item -> item.id == serverMessage.id }
                        existingIndex >= 0 ->
                            withoutEncryptedPending.toMutableList().also { messagesCopy ->
                                messagesCopy[existingIndex] = serverMessage
                            }
                        else -> withoutEncryptedPending + serverMessage
                    }
                    // Call events are only rearranged for positive chat ids.
                    if (eventChat.id > 0) placeCallEvents(updated) else updated
                } else {
                    currentMessages
                }
                val existingEventChat = _state.value.chats.firstOrNull { it.id == eventChat.id }
                // Ignore the stored chat when its last message is the one just deleted,
                // so its preview is not merged back.
                val protectedExistingChat = existingEventChat?.takeUnless { current ->
                    serverMessage?.kind == "deleted" && current.last_message?.id == serverMessage.id
                }
                val mergedEventChat = mergeChatSnapshot(eventChat, protectedExistingChat)
                _state.value = _state.value.copy(
                    chats = upsertChat(_state.value.chats, mergedEventChat),
                    activeChat = if (currentActive?.id == eventChat.id) mergedEventChat else currentActive,
                    chatMessages = messages,
                )
                val currentUserId = _state.value.me?.id
                // Delivered receipts go only for other users' messages and only on "chat.updated",
                // even when that chat is not open. Failures are ignored.
                if (serverMessage != null && currentUserId != null && serverMessage.sender_id != currentUserId &&
                    event.type == "chat.updated"
                ) {
                    viewModelScope.launch {
                        runCatching { api.messageReceipt(serverMessage.id, MessageReceiptRequest("delivered")) }
                    }
                }
            }

            "chat.read" -> {
                // Unlike the update branch, a read event without a chat returns before the version
                // counter changes.
                val eventChat = event.chat ?: return
                chatUpdateVersion += 1
                val existing = _state.value.chats.firstOrNull { it.id == eventChat.id }
                val merged = mergeChatSnapshot(eventChat, existing)
                val isActive = _state.value.activeChat?.id == eventChat.id
                val changedIds = event.read_ids.toSet()
                // Read ids are applied to the chat's last-message preview always, and to the
                // loaded messages only when this chat is open.
                val applyRead = { message: MessageDto ->
                    handleUserEventUpdate95(event, changedIds, message)
                }
                val updatedChat = merged.copy(
                    last_message = merged.last_message?.let(applyRead),
                )
                _state.value = _state.value.copy(
                    chats = upsertChat(_state.value.chats, updatedChat),
                    activeChat = if (isActive) updatedChat else _state.value.activeChat,
                    chatMessages = if (isActive) _state.value.chatMessages.map(applyRead) else _state.value.chatMessages,
                )
            }

            "chat.activity", "chat.typing", "chat.recording_voice" -> {
                val chatId = event.chat_id ?: return
                val userId = event.user_id ?: return
                // The user's own typing or recording events never show an indicator.
                if (_state.value.me?.id == userId) return
                val key = chatId to userId
                val mode = when (event.type) {
                    "chat.typing" -> "typing"
                    "chat.recording_voice" -> "voice_recording"
                    else -> event.activity ?: "typing"
                }
                // Unknown modes return before the old timer is cancelled, so an existing indicator
                // keeps its expiry.
                if (mode !in setOf("typing", "voice_recording", "video_recording")) return
                // A newer action from the same user replaces the old expiry timer.
                chatActivityClearJobs.remove(key)?.cancel()
                val peer = event.peer ?: _state.value.chatMessages.lastOrNull { it.sender_id == userId }?.sender
                val name = peer?.let { sender -> sender.display_name?.ifBlank { sender.username } }
                    ?.takeIf { it.isNotBlank() } ?: "Участник"
                // An inactive event clears the indicator right away. Its timer was already
                // cancelled above and is not restarted.
                val activity = if (event.active == true) ChatActivityDto(userId, name, mode) else null
                updateChatActivity(chatId, userId, activity)
                if (activity != null) {
                    chatActivityClearJobs[key] = viewModelScope.launch {
                        // Clear the indicator unless a newer event restarted the timer.
                        delay(if (mode == "typing") 6_000L else 10_000L)
                        updateChatActivity(chatId, userId, null)
                        // The map entry is removed only if it is still this job, so a newer
                        // event's timer stays registered.
                        if (chatActivityClearJobs[key] == currentCoroutineContext()[Job]) chatActivityClearJobs.remove(key)
                    }
                }
            }

            "chat.history.cleared", "chat.deleted" -> {
                val chatId = event.chat_id ?: return
                // A missing cleared_through_id becomes 0. The chat list is then reloaded after the
                // local removal.
                applyChatRemoval(
                    ChatRemovalResult(
                        true,
                        chatId,
                        true,
                        event.type == "chat.deleted",
                        event.cleared_through_id ?: 0L,
                    )
                )
                loadChats()
            }

            "media.comment.created" -> {
                val comment = event.media_comment ?: return
                // The event's count wins over the count carried on the comment.
                acceptMediaComment(comment, event.comments_count ?: comment.comments_count)
            }

            "media.comment.deleted" -> {
                // The returns run while the arguments are evaluated, so a missing comment or media
                // id drops the event.
                applyMediaCommentDeleted(
                    commentId = event.comment_id ?: return,
                    mediaId = event.media_id ?: return,
                    count = event.comments_count,
                )
            }

            "media.like.updated" -> {
                val mediaId = event.media_id ?: return
                val likes = event.likes ?: return
                val active = _state.value.activeMedia
                if (active?.id == mediaId) {
                    _state.value = _state.value.copy(activeMedia = active.copy(likes = likes))
                }
            }

            "post.comment.created" -> {
                val comment = event.comment ?: return
                acceptComment(comment, event.comments_count ?: comment.comments_count)
            }

            "post.comment.updated" -> {
                val comment = event.comment ?: return
                // Updates for locally deleted comments are ignored so a late update cannot bring
                // one back.
                if (comment.id in deletedCommentIds) return
                if (_state.value.commentsPostId == comment.post_id) {
                    _state.value = _state.value.copy(
                        comments = visibleComments(
                            _state.value.comments.map {
                                if (it.id == comment.id) {
                                    // can_delete stays true if either the stored or the incoming
                                    // copy allows it.
                                    comment.copy(can_delete = comment.can_delete || it.can_delete)
                                } else it
                            }
                        )
                    )
                }
            }

            "post.comment.deleted" -> {
                applyCommentDeleted(
                    commentId = event.comment_id ?: return,
                    postId = event.post_id ?: return,
                    count = event.comments_count,
                )
            }

            "post.like.updated" -> {
                val postId = event.post_id ?: return
                val likes = event.likes ?: return
                _state.value = _state.value.copy(
                    feed = _state.value.feed.map { handleUserEventUpdate117(postId, likes, it) },
                    myPosts = _state.value.myPosts.map { handleUserEventUpdate117(postId, likes, it) },
                    viewedProfilePosts = _state.value.viewedProfilePosts
                        .map { handleUserEventUpdate117(postId, likes, it) },
                )
            }

            "post.updated" -> {
                val post = event.post ?: return
                _state.value = _state.value.copy(
                    feed = handleUserEventLambda92Patch(post, _state.value.feed),
                    myPosts = handleUserEventLambda92Patch(post, _state.value.myPosts),
                    viewedProfilePosts = handleUserEventLambda92Patch(post, _state.value.viewedProfilePosts),
                    savedPosts = handleUserEventLambda92Patch(post, _state.value.savedPosts),
                )
            }

            "group.presence" -> {
                val chatId = event.chat_id ?: return
                _state.value = _state.value.copy(
                    chats = _state.value.chats.map { handleUserEventUpdated(chatId, event, it) },
                    activeChat = _state.value.activeChat?.let { handleUserEventUpdated(chatId, event, it) },
                )
            }

            "presence.changed" -> {
                val userId = event.user_id ?: return
                // A missing online or hidden flag is treated as false.
                updatePeerPresence(
                    userId,
                    event.online == true,
                    event.last_seen_at,
                    event.hidden == true,
                )
            }

            "notification.created" -> {
                val notification = event.notification ?: return
                LynxNotifications.mention(app, notification)
                // The new notification goes first, and any earlier entry with the same id is
                // replaced rather than duplicated.
                updateNotifications(listOf(notification) + rawNotifications.filter { it.id != notification.id })
            }

        }
    }

}
