package com.ralronia.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageReceiptRequest
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.VisibleReadRequest
import com.ralronia.app.realtime.LynxNotifications
import com.ralronia.app.realtime.RealtimeManager
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(
    internal val app: Application,
    internal var api: RalroNiaApi
) : AndroidViewModel(app) {
    internal val _state = MutableStateFlow(AppUiState())
    private var visibleReadJob: Job? = null
    private var legacyViewportUntil = 0L
    internal var rawNotifications: List<NotificationDto> = emptyList()

    // Whether messageId lies within the read tail bounded by threshold; chats with a negative id
    // use negative message ids.
    private fun invokeSuspendBeforeTail(threshold: Long?, chatId: Long, messageId: Long): Boolean =
        threshold != null &&
            if (chatId < 0) messageId <= -1_000_000_000_000L && messageId >= threshold
            else messageId > 0 && messageId <= threshold

    fun acknowledgeChatViewport(
        ids: List<Long>,
        through: Long?,
        onResult: (Boolean) -> Unit
    ) {
        val chatId = _state.value.activeChat?.id ?: return onResult(false)
        val actorId = _state.value.me?.id ?: return onResult(false)
        val requestedChat = _state.value.chats.find { it.id == chatId } ?: _state.value.activeChat
        // Notice ids come from the notifications as they are now, before any network call.
        val acknowledgedNoticeIds = rawNotifications
            .filter { notification ->
                notification.target_chat_id == chatId &&
                    notification.target_id?.let { targetId ->
                        acknowledgeChatViewportWithinRead(ids, through, chatId, targetId)
                    } == true
            }
            .map { it.id }
            .toSet()
        val loadedMessages = _state.value.chatMessages
        // Reads are acknowledged only while the app is in the foreground.
        if (!RealtimeManager.isAppForeground()) return onResult(false)
        visibleReadJob = viewModelScope.launch {
            try {
                // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or extend the
                // skip window.
                val useLegacy = SystemClock.elapsedRealtime() < legacyViewportUntil
                val visibleResponse = if (useLegacy) null else api.readVisible(
                    chatId,
                    VisibleReadRequest(ids, through)
                )
                // A null response (skip window) or a 404 falls through to the fallback path below.
                if (visibleResponse != null && visibleResponse.code() != 404) {
                    val body = visibleResponse.body()
                    val returnedChat = body?.chat
                    if (!visibleResponse.isSuccessful || body == null || returnedChat == null) return@launch onResult(false)
                    // The user captured before the launch must still be signed in; otherwise the
                    // result is dropped.
                    if (_state.value.me?.id != actorId) return@launch onResult(false)
                    val authoritativeReads = body.read_ids.toSet() + ids
                    // If the stored chat changed since the request began, that newer local copy
                    // wins over the server snapshot; otherwise the returned chat is merged into
                    // the stored one.
                    val currentChat = _state.value.chats.firstOrNull { it.id == chatId }
                        ?.takeIf { it != requestedChat }
                        ?: mergeChatSnapshot(returnedChat, _state.value.chats.firstOrNull { it.id == chatId })
                    val returnedMessages = body.messages.associateBy { it.id }
                    val activeMatches = _state.value.activeChat?.id == chatId
                    val nextActiveChat = if (activeMatches) currentChat else _state.value.activeChat
                    val nextMessages = if (activeMatches) _state.value.chatMessages.map { msg ->
                        var next = returnedMessages[msg.id]
                        // Messages the server did not return get a local read_at only when another
                        // user sent them and they are either acknowledged or inside the read tail;
                        // an existing read_at is kept.
                        if (next == null && msg.sender_id != _state.value.me?.id && (msg.id in authoritativeReads || invokeSuspendBeforeTail(through, chatId, msg.id))) {
                            next = msg.copy(read_at = msg.read_at ?: Instant.now().toString())
                        }
                        next ?: msg
                    } else _state.value.chatMessages
                    _state.value = _state.value.copy(
                        chats = upsertChat(_state.value.chats, currentChat),
                        activeChat = nextActiveChat, chatMessages = nextMessages,
                    )
                    // This path marks only mention and reaction notices read, and only locally;
                    // the fallback path marks every acknowledged notice and also calls
                    // readNotification for each.
                    updateNotifications(rawNotifications.map { if (it.id in acknowledgedNoticeIds && it.type in setOf("chat_mention", "message_reaction")) { it.copy(read = true) } else it })
                    // The system notification is cleared only once both counters reach zero.
                    if (currentChat.unread_count == 0 && currentChat.mention_count == 0) {
                        LynxNotifications.markRead(app, chatId)
                    }
                    return@launch onResult(true)
                }
                // After a 404 the visible-read endpoint is skipped for one minute.
                if (visibleResponse?.code() == 404) {
                    // For example, at 5_000_000 ms the endpoint is skipped until 5_060_000 ms.
                    legacyViewportUntil = SystemClock.elapsedRealtime() + 60_000
                }
                val committedMessages = when {
                    through != null -> {
                        val markedReadResponse = api.markChatRead(chatId)
                        if (!markedReadResponse.isSuccessful) return@launch onResult(false)
                        markedReadResponse.body().orEmpty()
                    }
                    chatId <= 0 -> emptyList()
                    else -> {
                        loadedMessages.filter { it.id in ids && it.sender_id != actorId && it.read_at == null }
                            .map { message ->
                                val response = api.messageReceipt(message.id, MessageReceiptRequest("read"))
                                // Receipts sent before a failure stay committed on the server, yet
                                // the call still reports false.
                                if (!response.isSuccessful) return@launch onResult(false)
                                response.body() ?: message
                            }
                    }
                }
                if (_state.value.me?.id != actorId) return@launch onResult(false)
                if (_state.value.activeChat?.id == chatId && committedMessages.isNotEmpty()) {
                    val returnedMessages = committedMessages.associateBy { it.id }
                    _state.value = _state.value.copy(chatMessages = _state.value.chatMessages.map {
                        returnedMessages[it.id] ?: it
                    })
                }
                acknowledgedNoticeIds.forEach { api.readNotification(it) }
                updateNotifications(rawNotifications.map {
                    if (it.id in acknowledgedNoticeIds) it.copy(read = true) else it
                })
                // Reloading chats refreshes the unread counters after the fallback commits.
                loadChats()
                onResult(true)
            } catch (_: Exception) { onResult(false) }
        }
    }

}
