package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(AppUiState())

    private lateinit var api: RalroNiaApi

    private var userSearchJob: Job? = null

    fun deleteComment(commentId: Long, completion: (Boolean) -> Unit) {
        val userId = _state.value.me?.id ?: run {
            completion(false)
            return
        }
        viewModelScope.launch {
            var success = false
            try {
                val response = api.deleteComment(commentId)
                // Ignore the result if another account is signed in by now
                if (_state.value.me?.id == userId) {
                    val body = response.body()
                    if (response.isSuccessful && body?.ok == true && body.post_id != null) {
                        applyCommentDeleted(commentId, body.post_id, body.comments_count)
                        success = true
                    } else {
                        setMessage(response.errorText())
                    }
                }
            } catch (c: CancellationException) {
                // Rethrown so cancellation still ends the coroutine instead of being reported as a
                // network error; the finally block then reports false.
                throw c
            } catch (e: Exception) {
                if (_state.value.me?.id == userId) {
                    setMessage(networkError(e))
                }
            } finally {
                // Runs exactly once on every path, including the early return, errors and
                // cancellation, so callers can always reset their UI.
                completion(success)
            }
        }
    }

    fun toggleCommentLike(commentId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleCommentLike(commentId)
                if (!response.isSuccessful) return@launch
                val body = response.body() ?: return@launch
                val updated = _state.value.comments.map {
                    if (it.id == commentId) it.copy(
                        liked_by_me = body.liked,
                        likes = body.likes
                            ?: (it.likes + if (body.liked) 1 else -1).coerceAtLeast(0)
                    ) else it
                }
                _state.value = _state.value.copy(comments = updated)
            } catch (_: Exception) {
            }
        }
    }

    fun loadContacts() {
        viewModelScope.launch {
            try {
                val response = api.contacts()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(contacts = response.body() ?: emptyList())
                } else if (response.code() == 401) {
                    // An unauthorized response ends the session instead of showing a message.
                    logout()
                } else {
                    setMessage(response.errorText())
                }
            } catch (_: Exception) {
            }
        }
    }

    fun searchUsers(query: String) {
        val search = query.trim().removePrefix("@")
        // Cancelling the previous search keeps a slower older response from overwriting newer
        // results.
        userSearchJob?.cancel()
        _state.value = _state.value.copy(userSearchResults = emptyList())
        // After trimming and dropping a leading "@", queries under three characters ("@ab" becomes
        // "ab") only clear results and send no request.
        if (search.length < 3) return
        userSearchJob = viewModelScope.launch {
            // Debounce while the user is typing
            delay(300L)
            try {
                val response = api.searchUsers(search)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(userSearchResults = response.body() ?: emptyList())
                }
            } catch (c: CancellationException) {
                throw c
            } catch (_: Exception) {
            }
        }
    }

    fun clearSearch() {
        userSearchJob?.cancel()
        _state.value = _state.value.copy(userSearchResults = emptyList())
    }

}
