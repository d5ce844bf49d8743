package com.ralronia.app

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val app: Application = application

    private val _state: MutableStateFlow<AppUiState>

    private var api: RalroNiaApi

    private val seenMediaCommentIds = mutableSetOf<Long>()

    private val deletedMediaCommentIds = mutableSetOf<Long>()

    fun deleteAlbum(albumId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteAlbum(albumId)
                if (response.isSuccessful) {
                    closeAlbum()
                    loadMyContent()
                    setMessage("Альбом удалён", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun uploadPhoto(uri: Uri, albumId: Long?) {
        viewModelScope.launch {
            setBusy(true)
            try {
                // A null part throws here, so it ends in the catch below with the other failures.
                val part = mediaPartFromUri(app, uri, "photo")
                    ?: error("Не удалось открыть фото")
                val response = api.uploadPhoto(albumId, part)
                if (response.isSuccessful) {
                    setMessage("Фото загружено в облако", false)
                    loadMyContent()
                    // Refresh the open album only when the photo went into it
                    val openAlbum = _state.value.activeAlbum
                    if (openAlbum != null && albumId != null && openAlbum.id == albumId) {
                        openAlbum(openAlbum)
                    }
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                // Runs on success, error and exception, so the busy flag is always reset.
                setBusy(false)
            }
        }
    }

    fun deleteMedia(mediaId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteMedia(mediaId)
                if (response.isSuccessful) {
                    // The item is removed locally at once, before the reloads below finish.
                    _state.value = _state.value.copy(albumItems = _state.value.albumItems.filter { it.id != mediaId })
                    loadMyContent()
                    loadMe()
                    loadFeed(_state.value.feedScope)
                    setMessage("Фото удалено", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun openMedia(media: MediaUploadResponse, owned: Boolean) {
        val current = _state.value.activeMedia
        // Reopening the same media keeps its subscription; only a different previous media is
        // unsubscribed.
        if (current != null && current.id != media.id) {
            RealtimeManager.unsubscribeMedia(current.id)
        }
        // Old comments are cleared so the previous media's list never shows while the new one
        // loads.
        _state.value = _state.value.copy(activeMedia = media, activeMediaOwned = owned, mediaComments = emptyList())
        RealtimeManager.subscribeMedia(media.id)
        loadMediaComments(media.id)
    }

    fun closeMedia() {
        // The id is read from state before the state is cleared, so unsubscribe must come first.
        _state.value.activeMedia?.let { RealtimeManager.unsubscribeMedia(it.id) }
        _state.value = _state.value.copy(activeMedia = null, activeMediaOwned = false, mediaComments = emptyList())
    }

    private fun loadMediaComments(mediaId: Long) {
        // With no signed-in account, comments are never requested and the list stays empty.
        val authorId = _state.value.me?.id ?: return
        viewModelScope.launch {
            try {
                val response = api.mediaComments(mediaId)
                // Apply only if the same account is still signed in and the same media is still open
                if (response.isSuccessful && _state.value.me?.id == authorId && _state.value.activeMedia?.id == mediaId) {
                    // Comments deleted in this session are dropped so a slower response cannot
                    // bring them back.
                    val visible = response.body().orEmpty().filterNot { it.id in deletedMediaCommentIds }
                    seenMediaCommentIds.addAll(visible.map { it.id })
                    _state.value = _state.value.copy(mediaComments = visible)
                }
            } catch (e: Exception) {
                // Loading comments fails silently
            }
        }
    }

}
