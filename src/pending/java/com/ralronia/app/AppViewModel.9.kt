/*
 * Holds the app's UI state in a MutableStateFlow seeded from shared preferences, and sends post
 * creation and like toggles through RalroNiaApi. The API client gets a lambda that reads the token
 * from the current state. createPost checks the input, uploads each media item in turn, creates
 * the post, then reloads the feed, profile and the user's own content. toggleLike patches the
 * affected post in every list held in state. Failures surface through setMessage.
 */
package com.ralronia.app

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.PostCreateRequest
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val prefs = application.getSharedPreferences("cs", Context.MODE_PRIVATE)
    private val initialToken = prefs.getString("token", null)
    /**
     * A missing or blank stored token starts the app on Auth, otherwise on Home.
     */
    private val _state = MutableStateFlow(
        AppUiState(
            token = initialToken,
            screen = if (initialToken.isNullOrBlank()) Screen.Auth else Screen.Home,
            serverUrl = prefs.getString("server_url", BuildConfig.SERVER_URL) ?: BuildConfig.SERVER_URL,
        ),
    )

    private var api = RalroNiaApi(_state.value.serverUrl) { _state.value.token }
    fun createPost(text: String, mediaUris: List<Uri>, onSuccess: () -> Unit) {
        // Does nothing until a user is loaded; the id is kept so results can be dropped if the
        // user changes during the async work.
        val originatingUserId = _state.value.me?.id ?: return
        val clean = text.trim()
        // Duplicate URIs collapse here, so picking the same item twice counts once toward the
        // limit of 10 and uploads once.
        val selected = mediaUris.distinct()
        if (clean.isBlank() && selected.isEmpty()) {
            setMessage("Добавь текст или медиа")
            return
        }
        if (selected.size > 10) {
            setMessage("Можно добавить до 10 фотографий")
            return
        }
        // A video may only be posted alone, so two URIs where one type starts with "video/" are
        // rejected. An unknown MIME type counts as not video.
        if (selected.size > 1 && selected.any { app.contentResolver.getType(it).orEmpty().startsWith("video/") }) {
            setMessage("Видео публикуется отдельно")
            return
        }

        viewModelScope.launch {
            setBusy(true)
            try {
                // Uploads run one after another; the first failed upload ends the whole post. A
                // null part throws and lands in the catch below.
                val mediaIds = selected.map { uri ->
                    val part = mediaPartFromUri(app, uri, "post")
                        ?: error("Не удалось открыть медиа")
                    val upload = api.uploadPostMedia(part)
                    if (!upload.isSuccessful) {
                        setMessage(upload.errorText())
                        return@launch
                    }
                    val body = upload.body() ?: error("Сервер не вернул медиа")
                    // Drop the result if the signed-in user changed meanwhile.
                    if (_state.value.me?.id != originatingUserId) return@launch
                    body.id
                }
                // Needed because an empty selection runs no check inside the loop.
                if (_state.value.me?.id != originatingUserId) return@launch

                // The first media id is passed on its own next to the full list; it is null for a
                // text-only post.
                val response = api.createPost(PostCreateRequest(clean, mediaIds.firstOrNull(), mediaIds))
                if (_state.value.me?.id != originatingUserId) return@launch
                if (response.isSuccessful) {
                    loadFeed()
                    loadMe()
                    loadMyContent()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                // Also runs on each early return@launch, so busy is always cleared.
                setBusy(false)
            }
        }
    }

    fun toggleLike(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleLike(postId)
                if (!response.isSuccessful) {
                    setMessage(response.errorText())
                    return@launch
                }
                val result = response.body() ?: return@launch
                fun update(post: PostDto) = if (post.id == postId) post.copy(
                    likes = result.likes ?: (post.likes + if (result.liked) 1 else -1).coerceAtLeast(0),
                    liked = result.liked,
                ) else post
                // The same post can sit in several lists, so all three are patched to stay
                // consistent.
                _state.value = _state.value.let {
                    it.copy(
                        feed = it.feed.map(::update),
                        myPosts = it.myPosts.map(::update),
                        viewedProfilePosts = it.viewedProfilePosts.map(::update),
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

}
