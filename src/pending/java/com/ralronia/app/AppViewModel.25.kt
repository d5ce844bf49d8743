package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.errorText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.HttpURLConnection

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var chatUpdateVersion = 0L

    private var communitySupported: Boolean? = null

    private var loadChatsJob: Job? = null

    private var sessionGeneration = 0L

    private val sessionStore = SessionStore(application)

    private lateinit var api: RalroNiaApi

    private val _state = MutableStateFlow(AppUiState(token = sessionStore.token()))

    fun loadChats() {
        // A call made while a load is running is ignored rather than queued.
        if (loadChatsJob?.isActive == true) return
        // These values are captured before any suspension so that later checks can detect local
        // chat updates, a new session, or a user switch while the request was in flight.
        val version = chatUpdateVersion
        val generation = sessionGeneration
        val requestedUserId = _state.value.me?.id
        loadChatsJob = viewModelScope.launch {
            if (_state.value.chats.isEmpty()) {
                val cachedChats = runCatching {
                    SecureMessages.get(sessionStore).cachedChats()
                }.getOrDefault(emptyList())
                if (generation != sessionGeneration) return@launch
                if (cachedChats.isNotEmpty()) _state.value = _state.value.copy(chats = cachedChats)
            }
            _state.value = _state.value.copy(loading = _state.value.chats.isEmpty())
            try {
                val response = api.chats()
                if (!response.isSuccessful) {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) logout() else setMessage(response.errorText())
                    return@launch
                }
                val privateChats = response.body() ?: throw IOException("Пустой ответ списка чатов")
                // A response that arrives after a logout or a new session is discarded.
                if (generation != sessionGeneration || !sessionStore.isLoggedIn()) return@launch
                val visiblePrivateChats = privateChats
                    .mapNotNull(::visibleChatAfterRemoval)
                    .map { chat ->
                        mergeChatSnapshot(
                            chat,
                            _state.value.chats.firstOrNull { cached -> cached.id == chat.id },
                            version != chatUpdateVersion
                        )
                    }
                // Private chats are published before communities load. distinctBy keeps the first
                // occurrence, so fresh entries win over cached ones with the same id.
                _state.value = _state.value.copy(
                    chats = (visiblePrivateChats + _state.value.chats).distinctBy { chat -> chat.id }
                )
                // If the community request fails or is skipped, the community chats already in
                // state are kept.
                var communityChats = _state.value.chats.filter(ChatDto::isCommunity)
                // A null value means support is still unknown. Only a 404 marks communities as
                // unsupported, so they are not requested again. Other failures leave the flag
                // unchanged so the next load retries.
                if (communitySupported != false) {
                    runCatching { api.communities() }.getOrNull()?.let { communityResponse ->
                        if (communityResponse.isSuccessful) {
                            communitySupported = true
                            communityChats = communityResponse.body().orEmpty().map(CommunityDto::chat)
                        } else if (communityResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                            communitySupported = false
                        }
                    }
                }
                if (generation != sessionGeneration || !sessionStore.isLoggedIn()) return@launch
                if (requestedUserId != null && requestedUserId != _state.value.me?.id) return@launch
                val loadedChats = (privateChats + communityChats)
                    .mapNotNull(::visibleChatAfterRemoval)
                // Chats changed while loading: keep local updates and chats missing from the response.
                val mergedChats = if (version != chatUpdateVersion) {
                    loadedChats
                        .map { chat ->
                            mergeChatSnapshot(
                                chat,
                                _state.value.chats.firstOrNull { cached -> cached.id == chat.id },
                                true
                            )
                        }
                        .let { chats -> chats + _state.value.chats.filterNot { cached -> loadedChats.any { chat -> chat.id == cached.id } } }
                        .distinctBy { chat -> chat.id }
                } else {
                    loadedChats
                }
                // If the active chat is missing from the new list, its previous object is kept.
                val selected = _state.value.activeChat?.let { active ->
                    mergedChats.firstOrNull { it.id == active.id } ?: active
                }
                _state.value = _state.value.copy(
                    chats = mergedChats,
                    activeChat = selected
                )
            } catch (exception: CancellationException) {
                // Cancellation is rethrown so that it is not reported as a network error.
                throw exception
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            } finally {
                _state.value = _state.value.copy(loading = false)
                // The job is cleared so the next call can start a new load.
                loadChatsJob = null
            }
        }
    }

}
