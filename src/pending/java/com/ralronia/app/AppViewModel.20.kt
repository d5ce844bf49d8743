/*
 * Turns user actions on posts and stories into API calls and writes the results back into one UI
 * state flow. Each action runs in viewModelScope. On success it replaces part of _state through
 * copy. On failure most actions pass either the server error text or networkError text to
 * setMessage. Both _state and api are lateinit, so they must be assigned before any action runs,
 * or Kotlin throws UninitializedPropertyAccessException.
 */
package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MessageReactionRequest
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.StoryCreateRequest
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class AppViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var _state: MutableStateFlow<AppUiState>
    lateinit var api: RalroNiaApi

    fun reactPost(postId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactPost(postId, MessageReactionRequest(emoji))
                if (response.isSuccessful) {
                    // A successful response with an empty body leaves the state unchanged and
                    // shows no message.
                    val post = response.body() ?: return@launch
                    val s = _state.value
                    // The returned post replaces the entry with that id in all four lists, so the
                    // reaction shows the same in the feed, own posts, a viewed profile and saved
                    // posts.
                    _state.value = s.copy(
                        feed = patchPost(postId, post, _state.value.feed),
                        myPosts = patchPost(postId, post, _state.value.myPosts),
                        viewedProfilePosts = patchPost(postId, post, _state.value.viewedProfilePosts),
                        savedPosts = patchPost(postId, post, _state.value.savedPosts)
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun createStory(
        text: String,
        mediaUri: Uri?,
        visibility: String,
        albumName: String,
        expireHours: Int
    ) {
        val trimmed = text.trim()
        // Returns before launching when there is neither text nor media, so nothing is sent.
        if (trimmed.isBlank() && mediaUri == null) return
        viewModelScope.launch {
            try {
                // With media, the request is multipart and each field is a separate text/plain
                // part. Without media, one StoryCreateRequest object carries the fields.
                val response = if (mediaUri != null) {
                    val part = mediaUri.toMultipartPart(getApplication(), "media")
                    val visPart = visibility.toRequestBody("text/plain".toMediaType())
                    val listPart = albumName.toRequestBody("text/plain".toMediaType())
                    // Blank text is sent as no part at all rather than as an empty string.
                    val textPart = if (trimmed.isBlank()) null else trimmed.toRequestBody("text/plain".toMediaType())
                    val cwPart = null
                    // Only a positive expiry is sent, so 24 becomes the part "24" while 0 or -1
                    // sends nothing. The non-media branch passes expireHours through unchanged.
                    val expPart = if (expireHours > 0) expireHours.toString().toRequestBody("text/plain".toMediaType()) else null
                    api.createStory(part, textPart, cwPart, visPart, listPart, expPart)
                } else {
                    api.createStory(StoryCreateRequest(text = trimmed, visibility = visibility, listName = albumName, expireHours = expireHours))
                }
                if (response.isSuccessful) {
                    // Reloads the stories so the new one appears in the list.
                    loadStories()
                    setMessage("Circle опубликован")
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun createTextStory(text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createStory(StoryCreateRequest(text = trimmed))
                if (response.isSuccessful) {
                    loadStories()
                    setMessage("История опубликована", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun markStoryViewed(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.viewStory(storyId)
                // Failures and empty bodies are ignored without a message, so marking a story
                // viewed is best effort.
                if (!response.isSuccessful) return@launch
                val story = response.body() ?: return@launch
                // The updated story replaces its copy in the list and in linkedStory when their
                // ids match.
                _state.value = _state.value.copy(
                    stories = _state.value.stories.map { if (it.id == storyId) story else it },
                    linkedStory = _state.value.linkedStory?.let { if (it.id == storyId) story else it }
                )
            } catch (_: Exception) {}
        }
    }

    fun loadStoryViewers(storyId: Long) {
        // Ids of zero or less are rejected before any request or state change.
        if (storyId <= 0) return
        viewModelScope.launch {
            // Помечаем загрузку зрителей этой истории, затем подставляем ответ.
            _state.value = _state.value.copy(viewersStoryId = storyId)
            try {
                val response = api.storyViewers(storyId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        storyViewersByStoryId = _state.value.storyViewersByStoryId + (storyId to (response.body().orEmpty())),
                        viewersStoryId = null
                    )
                } else {
                    // viewersStoryId is cleared on every outcome, so the loading mark never
                    // outlives the request.
                    _state.value = _state.value.copy(viewersStoryId = null)
                    setMessage(response.errorText())
                }
            } catch (_: Exception) {
                // Exceptions clear the loading mark but show no message.
                _state.value = _state.value.copy(viewersStoryId = null)
            }
        }
    }

    /**
     * Returns a new list of the same size and order, with every post whose id matches swapped for
     * the given one. If no id matches, the contents stay the same.
     */
    private fun patchPost(id: Long, post: PostDto, list: List<PostDto>): List<PostDto> =
        list.map { if (it.id == id) post else it }

}
