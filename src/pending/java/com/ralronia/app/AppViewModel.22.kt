package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChannelCreateRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.GlobalSearchResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.errorText
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var globalSearchJob: Job? = null
    private var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())

    fun toggleBookmark(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleBookmark(postId)
                if (response.isSuccessful) {
                    // A missing body counts as not saved.
                    val saved = response.body()?.saved ?: false
                    // Updates the bookmark flag of the toggled post in a single list.
                    fun patch(posts: List<PostDto>): List<PostDto> =
                        posts.map { post -> if (post.id == postId) post.copy(bookmarkedByMe = saved) else post }
                    // The same post may appear in several lists, so each one gets the server's
                    // flag.
                    _state.value = _state.value.copy(
                        feed = patch(_state.value.feed),
                        myPosts = patch(_state.value.myPosts),
                        viewedProfilePosts = patch(_state.value.viewedProfilePosts),
                    )
                    setMessage(if (saved) "Сохранено" else "Удалено из сохранённого", false)
                } else setMessage(errorText(response))
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun loadSavedPosts() {
        viewModelScope.launch {
            try {
                val response = api.savedPosts()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(savedPosts = response.body().orEmpty())
                }
            } catch (e: Exception) {
                // Failures leave the current saved posts unchanged.
            }
        }
    }

    fun globalSearch(query: String) {
        // Trim, then one leading "@", then cap at 64 chars, so "  @alice " searches "alice".
        val normalized = query.trim().removePrefix("@").take(64)
        globalSearchJob?.cancel()
        // Stale results are cleared at once. Loading turns on only for queries long enough to be
        // sent.
        _state.value = _state.value.copy(
            globalSearchResults = GlobalSearchResponse(),
            globalSearchLoading = normalized.length >= 3,
        )
        if (normalized.length < 3) return
        globalSearchJob = viewModelScope.launch {
            try {
                // The 300 ms pause debounces typing: a newer call cancels this job during the
                // delay, so only the last query in a burst reaches the server.
                delay(300)
                val response = api.globalSearch(normalized)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        globalSearchResults = response.body() ?: GlobalSearchResponse(),
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below cannot swallow it and let a
                // superseded search keep running.
                throw e
            } catch (e: Exception) {
                // Search failures only end the loading state.
            } finally {
                // A search cancelled by a newer one must not clear the newer one's loading flag.
                if (kotlin.coroutines.coroutineContext[Job]?.isActive == true) {
                    _state.value = _state.value.copy(globalSearchLoading = false)
                }
            }
        }
    }

    fun createChannel(
        slug: String,
        title: String,
        description: String,
        privateChannel: Boolean,
    ) {
        // Lowercasing runs before filtering so capitals survive as letters. " My_Chan-1! " becomes
        // "my_chan1". The length check below applies to this cleaned slug.
        val normalizedSlug = slug.trim().lowercase().replace(Regex("[^a-z0-9_]"), "").take(32)
        if (normalizedSlug.length < 3 || title.trim().isBlank()) {
            setMessage("Укажи название и адрес канала")
            return
        }
        viewModelScope.launch {
            try {
                val response = api.createChannel(
                    ChannelCreateRequest(
                        slug = normalizedSlug,
                        title = title.trim().take(80),
                        description = description.trim().take(500),
                        openForE2eePortal = true,
                        privateChannel = privateChannel,
                    ),
                )
                if (response.isSuccessful) {
                    // The channel list is refreshed so the new channel appears without a manual
                    // reload.
                    loadChannels()
                    setMessage("Канал создан", false)
                } else setMessage(errorText(response))
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }
}
