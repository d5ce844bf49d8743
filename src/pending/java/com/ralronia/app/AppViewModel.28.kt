/*
 * Holds the app's UI state in one state flow and drives what happens when a chat is opened and
 * when history is loaded around a given message. Opening a chat cancels any pending around-message
 * load and the previous history observer, seeds messages from the current state or the secure
 * cache, starts observing stored history and connects the chat socket. A history job paired with
 * its (chat id, message id) target lets repeated requests for the same target share one load, and
 * lets late results be dropped once another chat is active.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import com.ralronia.app.realtime.LynxNotifications
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app: Application = application
    private val sessionStore = SessionStore(application)
    private var api = RalroNiaApi(sessionStore)
    private val chatSocket = ChatSocket(api)

    private val _state = MutableStateFlow(AppUiState())

    private var conversationHistoryJob: Job? = null

    /**
     * Pair of chat id and message id for the load in historyLoadJob, used to skip a duplicate
     * request and to decide who clears the job.
     */
    private var historyLoadTarget: Pair<Long, Long>? = null
    private var historyLoadJob: Job? = null
    /**
     * Keyed by (own user id, chat id).
     */
    private val confirmedChatRemovals: MutableMap<Pair<Long, Long>, ChatRemovalResult> = mutableMapOf()
    private var communityPollJob: Job? = null

    // Loads the history page around the given message; reports success only if that message is on the page.
    fun loadAroundMessage(messageId: Long, onResult: (Boolean) -> Unit) {
        val chat = _state.value.activeChat
        if (chat == null) {
            onResult(false)
            return
        }
        val target = chat.id to messageId
        // A repeat request for a load still running returns without calling onResult, so only the
        // first caller's callback fires.
        if (historyLoadJob?.isActive == true && historyLoadTarget == target) return
        historyLoadJob?.cancel()
        historyLoadTarget = target
        historyLoadJob = viewModelScope.launch {
            try {
                val response = api.chatMessages(chat.id, aroundMessageId = messageId)
                // The user switched chats while the request ran, so the page is discarded and
                // onResult is not called.
                if (_state.value.activeChat?.id != chat.id) return@launch
                val messages = response.body().orEmpty()
                // A successful page must contain the target. For example, asking around message 42
                // and getting a page without id 42 takes the failure branch.
                if (response.isSuccessful && messages.any { it.id == messageId }) {
                    _state.value = _state.value.copy(
                        chatMessages = mergeChatHistory(chat.id, messages, latestPage = false),
                    )
                    onResult(true)
                } else {
                    // A 404 gets fixed text instead of the server's error body.
                    val text = if (response.code() == 404) {
                        "Исходное сообщение удалено или недоступно"
                    } else {
                        response.errorText()
                    }
                    setMessage(text)
                    onResult(false)
                }
            } catch (cause: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of being shown as a network
                // error.
                throw cause
            } catch (error: Exception) {
                if (_state.value.activeChat?.id == chat.id) {
                    setMessage(networkError(error))
                    onResult(false)
                }
            } finally {
                // A cancelled load's finally can run after a newer load has set its own target, so
                // the fields are cleared only while they still hold this load's target.
                if (historyLoadTarget == target) {
                    historyLoadJob = null
                    historyLoadTarget = null
                }
            }
        }
    }

    fun openChat(chat: ChatDto) {
        // An existing removal confirmation for this user and chat keeps its other fields but has
        // mediaConfirmed reset to false.
        _state.value.me?.let { me ->
            confirmedChatRemovals[me.id to chat.id]?.let { confirmation ->
                confirmedChatRemovals[me.id to chat.id] =
                    confirmation.copy(mediaConfirmed = false)
            }
        }
        LynxNotifications.markRead(app, chat.id)
        // Cancelled so a pending around-message result cannot be applied after the chat changes.
        historyLoadJob?.cancel()
        historyLoadJob = null
        historyLoadTarget = null
        communityPollJob?.cancel()
        chatSocket.disconnect()
        val activity = _state.value.chatActivities[chat.id]
        // Reopening the active chat keeps the messages already shown. Any other chat starts from
        // cached history.
        val initialMessages = if (_state.value.activeChat?.id == chat.id) {
            _state.value.chatMessages
        } else {
            SecureMessages[sessionStore].cachedHistory(chat.id)
        }
        _state.value = _state.value.copy(
            activeChat = chat,
            chatMessages = initialMessages,
            chatHistoryEnd = false,
            chatTypingVisible = activity == "typing",
            chatRecordingVisible = activity == "voice_recording",
            disappearingSeconds = if (_state.value.activeChat?.id == chat.id) {
                // The same chat keeps its current timer. A different chat falls back to the
                // default until the policy request below returns.
                _state.value.disappearingSeconds
            } else {
                AppUiState().disappearingSeconds
            },
        )
        // Only one history observer runs at a time. The old chat's stream is cancelled before the
        // new one starts.
        conversationHistoryJob?.cancel()
        conversationHistoryJob = viewModelScope.launch {
            SecureMessages[sessionStore].observeHistory(chat.id).collect { history ->
                if (_state.value.activeChat?.id != chat.id) return@collect
                _state.value = _state.value.copy(
                    chatMessages = mergeChatHistory(chat.id, history, latestPage = false),
                )
            }
        }
        connectChatSocket(chat.id)
        SecureMessages[sessionStore].requestCallHistorySync()
        viewModelScope.launch {
            // A thrown error or an unsuccessful response leaves disappearingSeconds unchanged. The
            // result is also ignored if another chat became active meanwhile.
            runCatching { api.disappearing(chat.id) }.getOrNull()?.takeIf { it.isSuccessful }
                ?.body()?.let { policy ->
                    if (_state.value.activeChat?.id == chat.id) {
                        _state.value = _state.value.copy(disappearingSeconds = policy.seconds)
                    }
                }
        }
    }
}
