package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.realtime.RealtimeManager
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore: SessionStore = SessionStore(application)
    private var api: RalroNiaApi = RalroNiaProviders.api(application, sessionStore)
    private var communityPollJob: Job? = null
    private val _state = MutableStateFlow(AppUiState())

    private fun connectChatSocket(chatId: Long) {
        // Negative ids are communities: they are polled instead of using the realtime socket.
        if (chatId < 0) {
            // Cancel any earlier poll so only one loop runs at a time.
            communityPollJob?.cancel()
            communityPollJob = viewModelScope.launch {
                while (true) {
                    val activeChat = _state.value.activeChat ?: return@launch
                    // Polling ends for good once another chat is opened or the app leaves the
                    // foreground; nothing in this loop restarts it.
                    if (activeChat.id != chatId || !RealtimeManager.isAppForeground()) return@launch
                    // A failed or thrown request is skipped, and the loop keeps polling.
                    val response = runCatching { api.chatMessages(chatId) }.getOrNull()
                    if (response?.isSuccessful == true) {
                        // The chat may have changed while the request was suspended, so the result
                        // is applied only if the same chat is still open.
                        if (_state.value.activeChat?.id == chatId) {
                            _state.value = _state.value.copy(
                                activeMessages = mergeChatHistory(chatId, response.body().orEmpty(), latestPage = true),
                                chatRealtimeConnected = true,
                            )
                        }
                    }
                    if (RealtimeManager.isAppForeground()) {
                        // Community ids are the negated chat ids, e.g. chat -42 maps to community
                        // 42.
                        val community = runCatching { api.community(-chatId) }.getOrNull()?.body()
                        if (community != null && _state.value.activeChat?.id == chatId) {
                            val merged = mergeChatSnapshot(community.chat(), _state.value.activeChat)
                            _state.value = _state.value.copy(
                                activeChat = merged,
                                chats = upsertChat(_state.value.chats, merged),
                            )
                        }
                    }
                    // Wait 60 s while the events socket is connected and 8 s otherwise.
                    delay(if (RealtimeManager.eventsConnected.value) 60_000L else 8_000L)
                }
            }
            return
        }
        _state.value = _state.value.copy(chatRealtimeConnected = RealtimeManager.eventsConnected.value)
        if (!RealtimeManager.eventsConnected.value) RealtimeManager.ensureConnected()
    }

    fun retryChatMessage(message: MessageDto) {
        // Messages without a client id cannot be retried and are ignored.
        val clientId = message.client_id ?: return
        viewModelScope.launch {
            try {
                val messages = SecureMessages.get(sessionStore)
                // Media messages with no pending request are sent again from their local files
                // rather than through retryMessage.
                if (!messages.hasPendingRequest(clientId) && (
                        message.kind in setOf("voice", "video", "photo", "media_video")
                        )) {
                    when (message.kind) {
                        "voice" -> sendVoiceMessage(File(requireNotNull(Uri.parse(message.media_url).path)), message.duration_ms, retryClientId = clientId)
                        "video" -> sendVideoMessage(File(requireNotNull(Uri.parse(message.media_url).path)), message.duration_ms, retryClientId = clientId)
                        else -> sendChatMedia(
                            message.media_items.map { Uri.parse(it.url) }.ifEmpty { listOf(Uri.parse(message.media_url)) },
                            message.text,
                            retryClientId = clientId,
                        )
                    }
                    return@launch
                }
                val delivered = messages.retryMessage(clientId)
                handleChatMessage(delivered, clientId)
            } catch (e: CancellationException) { throw e } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }
}
