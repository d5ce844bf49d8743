package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.AlbumCreateRequest
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.AlbumUpdateRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.PostStatusRequest
import com.ralronia.app.data.errorText
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private lateinit var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())
    fun setPostStatus(postId: Long, status: String) {
        viewModelScope.launch {
            try {
                val response = api.setPostStatus(postId, PostStatusRequest(status))
                if (response.isSuccessful) {
                    // The feed is reloaded with the current scope so the user stays on the same
                    // feed.
                    loadFeed(_state.value.feedScope)
                    loadMyContent()
                    // Any status other than "archived" or "hidden" is reported as published.
                    setMessage(
                        when (status) {
                            "archived" -> "Публикация архивирована"
                            "hidden" -> "Публикация скрыта"
                            else -> "Публикация опубликована"
                        }
                    )
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                // Any exception is turned into a message rather than escaping the coroutine.
                setMessage(networkError(e))
            }
        }
    }

    fun deletePost(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deletePost(postId)
                if (response.isSuccessful) {
                    // After a successful delete, the post is removed from all three lists in place
                    // rather than reloading them. This way it disappears from whichever screen is
                    // showing it.
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { it.id == postId },
                        myPosts = _state.value.myPosts.filterNot { it.id == postId },
                        viewedProfilePosts = _state.value.viewedProfilePosts.filterNot { it.id == postId },
                        message = "Публикация удалена"
                    )
                    loadMe()
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun openAlbum(album: AlbumDto) {
        viewModelScope.launch {
            try {
                val response = api.albumItems(album.id)
                if (response.isSuccessful) {
                    // A successful response with no body leaves the state unchanged.
                    response.body()?.let { data ->
                        _state.value = _state.value.copy(activeAlbum = data.album, albumItems = data.items)
                    }
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun closeAlbum() {
        _state.value = _state.value.copy(activeAlbum = null, albumItems = emptyList())
    }

    fun createAlbum(name: String, visibility: String) {
        // Blank names are rejected before any request is made. The trimmed name is what gets sent.
        if (name.trim().isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createAlbum(AlbumCreateRequest(name.trim(), visibility))
                if (response.isSuccessful) {
                    loadMyContent()
                    setMessage("Альбом создан", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun updateAlbum(albumId: Long, name: String?, visibility: String?) {
        viewModelScope.launch {
            try {
                val response = api.updateAlbum(
                    albumId,
                    AlbumUpdateRequest(name = name?.trim()?.takeIf { it.isNotBlank() }, visibility = visibility)
                )
                if (response.isSuccessful) {
                    loadMyContent()
                    // The album is re-fetched through openAlbum only when the updated album is the
                    // one on screen, so its header and items reflect the change. Other albums are
                    // refreshed by loadMyContent alone.
                    if (_state.value.activeAlbum?.id == albumId) openAlbum(response.body()!!)
                    setMessage("Альбом обновлён", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

}
