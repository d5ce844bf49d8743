/*
 * Keeps the app's UI state in one StateFlow that coroutines on viewModelScope replace with copies.
 * Notification loading fetches a page and, if asked, marks the whole list read on the server and
 * then locally. Chat removal runs from manageChatForMe, which blocks repeat requests per user and
 * chat, calls the API, and hands a successful result to applyChatRemoval. That result is stored
 * per user and chat, and the chat list and open chat are then filtered through
 * visibleChatAfterRemoval and messageWasCleared. All removal logic needs the current user, me, to
 * be set in the state.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.realtime.LynxNotifications
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var historyLoadJob: Job? = null
    private var historyLoadTarget: Pair<Long, Long>? = null
    private val app = application
    private var api = RalroNiaApi(TokenStore(application))
    private var rawNotifications: List<NotificationDto> = emptyList()
    private val _state = MutableStateFlow(AppUiState())
    /**
     * Holds the user and chat pairs that have a removal request in flight, so a second request for
     * the same pair is refused.
     */
    private val chatRemovalInProgress = mutableSetOf<Pair<Long, Long>>()
    /**
     * Holds the latest accepted removal per user and chat; messageWasCleared and
     * visibleChatAfterRemoval read it.
     */
    private val confirmedChatRemovals = mutableMapOf<Pair<Long, Long>, ChatRemovalResult>()

    fun loadNotifications(markRead: Boolean) {
        viewModelScope.launch {
            _state.value = _state.value.copy(loadingNotifications = true)
            try {
                val response = api.notifications()
                // Returning here still runs the finally block, so loadingNotifications is cleared
                // on every path, including failures.
                if (!response.isSuccessful) return@launch
                val page = response.body() ?: return@launch
                updateNotifications(page.items)
                if (markRead && page.unread > 0) {
                    if (api.readNotifications().isSuccessful) {
                        // The local copies are marked read only after the server accepts the read
                        // request.
                        updateNotifications(rawNotifications.map { item -> item.copy(read = true) })
                    }
                }
            } catch (_: Exception) {
            } finally {
                _state.value = _state.value.copy(loadingNotifications = false)
            }
        }
    }

    // Ids below -10^12 encode the stored order of locally created messages.
    private fun storedMessageOrder(message: MessageDto): Long? = when {
        message.id > 0L -> message.id
        // For example, id -1_000_000_000_042 gives order 42. Ids from -10^12 up to 0 give null, so
        // messageWasCleared never treats them as cleared.
        message.id < -1_000_000_000_000L -> -message.id - 1_000_000_000_000L
        else -> null
    }

    private fun messageWasCleared(message: MessageDto): Boolean {
        val userId = _state.value.me?.id ?: return false
        val removal = confirmedChatRemovals[userId to message.chat_id] ?: return false
        val order = storedMessageOrder(message) ?: return false
        // With cleared_through_id 42, a message of order 42 is cleared and one of order 43 stays
        // visible.
        return order <= removal.cleared_through_id
    }

    private fun visibleChatAfterRemoval(chat: ChatDto): ChatDto? {
        val userId = _state.value.me?.id ?: return chat
        val removal = confirmedChatRemovals[userId to chat.id] ?: return chat
        val lastMessage = chat.last_message
        return if (lastMessage == null || messageWasCleared(lastMessage)) {
            // A deleted chat returns null, which drops it from the list through mapNotNull.
            // Otherwise the chat stays with no preview and zero unread.
            if (removal.chat_deleted) null else chat.copy(last_message = null, unread_count = 0)
        } else {
            chat
        }
    }

    private fun applyChatRemoval(result: ChatRemovalResult) {
        val userId = _state.value.me?.id ?: return
        val key = userId to result.chat_id
        val previous = confirmedChatRemovals[key]
        // A result that clears less than the stored one is ignored, so a late, older response
        // cannot undo a newer clear. An equal value replaces it.
        if (previous != null && previous.cleared_through_id > result.cleared_through_id) return
        confirmedChatRemovals[key] = result

        val openChat = _state.value.activeChat
        if (openChat?.id == result.chat_id) {
            // Any history load for the chat being cleared is stopped.
            historyLoadJob?.cancel()
            historyLoadJob = null
            historyLoadTarget = null
        }

        // The messages and the updated chat are computed before closeChat can change the state.
        val messages = _state.value.chatMessages.filterNot(::messageWasCleared)
        val updatedActiveChat = openChat?.let(::visibleChatAfterRemoval)
        if (openChat?.id == result.chat_id && updatedActiveChat == null) {
            closeChat()
        }
        _state.value = _state.value.copy(
            chats = _state.value.chats.mapNotNull(::visibleChatAfterRemoval),
            chatMessages = if (_state.value.activeChat?.id == result.chat_id) messages else _state.value.chatMessages,
            activeChat = if (openChat?.id == result.chat_id) updatedActiveChat else _state.value.activeChat,
            chatActivities = _state.value.chatActivities - result.chat_id,
        )
        LynxNotifications.markRead(app, result.chat_id)
    }

    fun manageChatForMe(
        chatId: Long,
        deleteChat: Boolean,
        onResult: (Boolean) -> Unit,
    ) {
        val userId = _state.value.me?.id
        if (userId == null) {
            onResult(false)
            return
        }

        val key = userId to chatId
        // add returns false when the pair is already present, so the duplicate call reports
        // failure at once.
        if (!chatRemovalInProgress.add(key)) {
            onResult(false)
            return
        }
        viewModelScope.launch {
            api.manageChatForMe(chatId, deleteChat)
                .onSuccess { result ->
                    applyChatRemoval(result)
                    onResult(true)
                }
                .onFailure { error ->
                    _state.value = _state.value.copy(error = error.message)
                    onResult(false)
                }
            // The key is released after either outcome, so the same chat can be tried again.
            chatRemovalInProgress.remove(key)
        }
    }

}
