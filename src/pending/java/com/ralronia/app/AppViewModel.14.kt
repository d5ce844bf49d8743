package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.PostUpdateRequest
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var app: Application
    lateinit var api: RalroNiaApi
    lateinit var _state: MutableStateFlow<AppUiState>

    private var sessionGeneration = 0L
    private lateinit var mentionedPostsCache: MutableMap<String, List<PostDto>>

    suspend fun profileMentions(username: String, force: Boolean = false): List<PostDto> {
        // force bypasses the cache. A null body is cached as an empty list.
        if (!force) mentionedPostsCache[username]?.let { return it }
        val sessionAtStart = sessionGeneration
        val response = api.mentionedPosts(username)
        if (!response.isSuccessful) error(response.errorText())
        val posts = response.body().orEmpty()
        // Only cache results that still belong to the current session
        if (sessionAtStart == sessionGeneration) mentionedPostsCache[username] = posts
        return posts
    }

    suspend fun savePostMediaEdit(
        postId: Long,
        text: String,
        items: List<MediaAttachmentDto>,
        progress: (Float) -> Unit,
    ) {
        val sessionAtStart = sessionGeneration
        // Throws IllegalArgumentException for more than 10 items or for blank text with no items.
        require(items.size <= 10 && (text.isNotBlank() || items.isNotEmpty()))
        val attachmentIds = buildList {
            items.forEachIndexed { index, item ->
                if (item.id > 0L) {
                    add(item.id)
                } else {
                    val part = app.mediaPartFromUri(
                        Uri.parse(item.url),
                        "post-edit",
                        { fraction -> progress((index + fraction) / items.size * 0.95f) },
                    ) ?: error("Не удалось открыть вложение")
                    val response = api.uploadPostMedia(part)
                    if (!response.isSuccessful) error(response.errorText())
                    add(response.body()?.id ?: error("Нет идентификатора медиа"))
                }
                // Checked after every item so a session change stops the loop before the next
                // upload and before the edit request.
                if (sessionAtStart != sessionGeneration) error("Сессия изменилась")
            }
        }
        progress(0.96f)
        val response = api.editPost(postId, PostUpdateRequest(text.trim(), attachmentIds))
        if (!response.isSuccessful) error(response.errorText())
        // The server edit has already been applied here; only the local lists are left untouched.
        if (sessionAtStart != sessionGeneration) error("Сессия изменилась")
        val updated = response.body() ?: error("Пустой ответ")
        fun replace(posts: List<PostDto>): List<PostDto> =
            posts.map { if (it.id == postId) updated else it }
        _state.value = _state.value.copy(
            feed = replace(_state.value.feed),
            myPosts = replace(_state.value.myPosts),
            viewedProfilePosts = replace(_state.value.viewedProfilePosts),
            savedPosts = replace(_state.value.savedPosts),
        )
        progress(1f)
    }

    fun editPost(
        postId: Long,
        text: String,
        onSuccess: () -> Unit = {},
    ) {
        viewModelScope.launch {
            try {
                val response = api.editPost(postId, PostUpdateRequest(text.trim()))
                if (response.isSuccessful) {
                    // A success with no body ends silently, with no message and no onSuccess.
                    val updated = response.body() ?: return@launch
                    fun replace(posts: List<PostDto>): List<PostDto> =
                        posts.map { if (it.id == updated.id) updated else it }
                    _state.value = _state.value.copy(
                        message = "Публикация изменена",
                        feed = replace(_state.value.feed),
                        myPosts = replace(_state.value.myPosts),
                        viewedProfilePosts = replace(_state.value.viewedProfilePosts),
                    )
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

}
