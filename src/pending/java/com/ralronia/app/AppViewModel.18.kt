package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.StoryReactionRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var api: RalroNiaApi

    private val _state = MutableStateFlow(AppUiState())

    private var storyLinkGeneration: Long = 0L
    private var storyLinkJob: Job? = null

    fun openStoryFromLink(storyId: Long) {
        if (storyId <= 0L || !_state.value.loggedIn) return
        storyLinkJob?.cancel()
        // Each open or close bumps this counter, so a request that finishes after a newer link or
        // a close sees a different value and drops its result.
        val generation = ++storyLinkGeneration
        val accountId = _state.value.me?.id
        // Clear the previous story first so it isn't shown while the new one loads.
        _state.value = _state.value.copy(linkedStory = null)
        storyLinkJob = viewModelScope.launch {
            try {
                val response = api.storyById(storyId)
                // Ignore the result if another link was opened, the story was closed or the user logged out.
                if (generation != storyLinkGeneration || !_state.value.loggedIn) return@launch
                // Ignore the result if the account changed while the request was running.
                if (accountId != null && _state.value.me?.id != accountId) return@launch
                // A story without an author counts as unavailable.
                if (response.isSuccessful && response.body()?.author != null) {
                    _state.value = _state.value.copy(linkedStory = response.body())
                } else {
                    setMessage("История недоступна или срок её показа закончился")
                }
            } catch (e: CancellationException) {
                // Rethrow so a cancelled request ends quietly instead of being reported as a
                // network error.
                throw e
            } catch (e: Exception) {
                // Errors from a superseded request or after logout are not shown.
                if (generation == storyLinkGeneration && _state.value.loggedIn) {
                    setMessage(networkError(e))
                }
            }
        }
    }

    fun closeLinkedStory() {
        // Bumping the counter also stops a response that arrived before cancel took effect.
        storyLinkGeneration += 1L
        storyLinkJob?.cancel()
        storyLinkJob = null
        _state.value = _state.value.copy(linkedStory = null)
    }

    fun loadStories() {
        viewModelScope.launch {
            _state.value = _state.value.copy(storiesLoading = true)
            try {
                val response = api.storiesFeed()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(stories = response.body() ?: emptyList())
                }
            } catch (e: Exception) {
                // The current stories stay when the feed can't be loaded.
            } finally {
                // Runs on failure and cancellation too, so the loading flag never stays on.
                _state.value = _state.value.copy(storiesLoading = false)
            }
        }
    }

    fun loadStoryAlbums() {
        viewModelScope.launch {
            try {
                val response = api.storyAlbums()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(storyAlbums = response.body() ?: emptyList())
                }
            } catch (e: Exception) {
                // The current albums stay when they can't be loaded.
            }
        }
    }

    fun reactStory(storyId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactStory(storyId, StoryReactionRequest(emoji))
                if (response.isSuccessful) {
                    // A successful reply with no body leaves the state unchanged.
                    val updated = response.body() ?: return@launch
                    // The updated story replaces the matching one in both the feed and the opened
                    // link.
                    _state.value = _state.value.copy(
                        stories = _state.value.stories.map { if (it.id == storyId) updated else it },
                        linkedStory = _state.value.linkedStory?.let { if (it.id != storyId) it else updated }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }
}
