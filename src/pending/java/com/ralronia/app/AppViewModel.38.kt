package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.mergeLatestChatSnapshot
import com.ralronia.app.realtime.RealtimeManager
import kotlin.Pair
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val tokenStore = TokenStore(application)
    private var api = RalroNiaApi(tokenStore)
    private val chatSocket = ChatSocket(
        baseUrl = AppConfig.serverUrl(application),
        tokenProvider = { runBlocking { tokenStore.token() ?: "" } },
        appVersionProvider = { BuildConfig.VERSION_NAME }
    )
    private val _state = MutableStateFlow(AppUiState())
    private var communityPollJob: Job? = null
    private var conversationHistoryJob: Job? = null
    private var historyLoadJob: Job? = null
    private var historyLoadTarget: Pair<Long, Long>? = null
    private var typingStopJob: Job? = null
    private var typingClearJob: Job? = null
    private var voiceRecordingClearJob: Job? = null
    private val chatActivityClearJobs = mutableMapOf<Pair<Long, Long>, Job>()

    // Clears the chat's unread count and swaps in the messages the server returned as read.
    private fun markChatRead(chatId: Long) {
        viewModelScope.launch {
            // Network failures are swallowed. A failed call or a non-successful response leaves
            // the state unchanged.
            runCatching {
                val response = api.markChatRead(chatId)
                if (response.isSuccessful) {
                    val readMessagesById = response.body().orEmpty().associateBy { it.id }
                    val updatedChats = _state.value.chats.map { chat ->
                        if (chat.id == chatId) chat.copy(unreadCount = 0) else chat
                    }
                    val updatedActiveChat = _state.value.activeChat?.let { chat ->
                        if (chat.id == chatId) chat.copy(unreadCount = 0) else chat
                    }
                    // An empty body keeps the current message list untouched instead of remapping
                    // it.
                    val updatedMessages = if (readMessagesById.isEmpty()) {
                        _state.value.chatMessages
                    } else {
                        // Messages the server returned replace the local copy with the same id.
                        // All other messages keep their current copy and order.
                        _state.value.chatMessages.map { message ->
                            readMessagesById[message.id] ?: message
                        }
                    }
                    _state.value = _state.value.copy(
                        chats = updatedChats,
                        activeChat = updatedActiveChat,
                        chatMessages = updatedMessages
                    )
                }
            }
        }
    }

    private fun mergeChatSnapshot(
        fresh: ChatDto,
        current: ChatDto?,
        lateSnapshot: Boolean = false
    ): ChatDto {
        return mergeLatestChatSnapshot(fresh, current, lateSnapshot)
    }

    private fun upsertChat(chats: List<ChatDto>, chat: ChatDto): List<ChatDto> {
        // The chat moves to the front, and any earlier entry with the same id is dropped. When
        // visibleChatAfterRemoval returns null, the chat is only removed, so the list never holds
        // duplicates.
        return visibleChatAfterRemoval(chat)?.let { visibleChat ->
            listOf(visibleChat) + chats.filterNot { existing -> existing.id == chat.id }
        } ?: chats.filterNot { existing -> existing.id == chat.id }
    }

    fun closeChat() {
        conversationHistoryJob?.cancel()
        conversationHistoryJob = null
        historyLoadJob?.cancel()
        historyLoadJob = null
        // The target is reset along with its job, so no load target outlives the closed chat.
        historyLoadTarget = null
        communityPollJob?.cancel()
        communityPollJob = null
        // The active chat id is read here, before activeChat is cleared below, so the typing and
        // voice-recording stop signals still reach that chat.
        _state.value.activeChat?.id?.let { closingChatId ->
            RealtimeManager.sendTyping(closingChatId, false)
            RealtimeManager.sendVoiceRecording(closingChatId, false)
        }
        typingStopJob?.cancel()
        typingClearJob?.cancel()
        voiceRecordingClearJob?.cancel()
        // Pending clear jobs are cancelled and dropped because the typing and recording maps are
        // emptied wholesale next.
        chatActivityClearJobs.values.forEach(Job::cancel)
        chatActivityClearJobs.clear()
        _state.value = _state.value.copy(typingByChat = emptyMap(), recordingByChat = emptyMap())
        chatSocket.disconnect()
        _state.value = _state.value.copy(
            activeChat = null,
            chatMessages = emptyList(),
            loadingChat = false,
            loadingOlderMessages = false,
            hasOlderMessages = false
        )
    }

}
