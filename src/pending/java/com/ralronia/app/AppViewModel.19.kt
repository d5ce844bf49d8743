package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryReportRequest
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class AppViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private var api: RalroNiaApi = ApiFactory.create(application)
    private val _state = MutableStateFlow(AppUiState())

    fun replyToStory(storyId: Long, username: String, text: String) {
        val trimmed = text.trim()
        // "@alice" and " alice " both become "alice". A text or name that is blank after trimming
        // returns before any network call.
        val cleanUsername = username.trim().removePrefix("@")
        if (trimmed.isBlank() || cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                // The message send needs a chat id, so the direct chat is opened first and its id
                // is taken from this response.
                val chatResponse = api.openDirectChat(cleanUsername)
                if (!chatResponse.isSuccessful) {
                    setMessage(chatResponse.errorText())
                    return@launch
                }
                // A successful response with no body ends quietly, with no message shown.
                val chat = chatResponse.body() ?: return@launch
                val response = api.sendChatMessage(
                    chat.id,
                    ChatMessageSendRequest(
                        text = trimmed,
                        messageType = "story_reply",
                        clientMessageId = UUID.randomUUID().toString(),
                        storyId = storyId,
                    ),
                )
                if (response.isSuccessful) {
                    response.body()?.let { handleChatMessage(it, null, chat) }
                    loadChats()
                    setMessage("Ответ на историю отправлен", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun shareStoryToChat(storyId: Long, chatId: Long) {
        viewModelScope.launch {
            try {
                val response = api.sendChatMessage(
                    chatId,
                    ChatMessageSendRequest(
                        messageType = "story_share",
                        clientMessageId = UUID.randomUUID().toString(),
                        storyId = storyId,
                    ),
                )
                if (response.isSuccessful) {
                    response.body()?.let { message ->
                        val originatingChat = _state.value.chats.firstOrNull { it.id == chatId }
                        handleChatMessage(message, null, originatingChat)
                    }
                    loadChats()
                    setMessage("История отправлена", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun toggleStoryNotifications(username: String) {
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.toggleStoryNotifications(cleanUsername)
                // On success no message is shown and nothing is reloaded.
                if (!response.isSuccessful) setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    fun toggleStoryHidden(username: String) {
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.toggleStoryHidden(cleanUsername)
                if (response.isSuccessful) {
                    // Hiding changes which stories appear, so both the story list and the albums
                    // are reloaded.
                    loadStories()
                    loadStoryAlbums()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    fun reportStory(storyId: Long) {
        viewModelScope.launch {
            try {
                // Every report sends the same fixed text.
                val response = api.reportStory(storyId, StoryReportRequest(text = "Нарушение правил"))
                if (response.isSuccessful) setMessage("Жалоба отправлена", false) else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

}
