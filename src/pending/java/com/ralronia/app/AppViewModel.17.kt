package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommentCreateRequest
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.errorText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private var api: RalroNiaApi
    private val _state = MutableStateFlow(AppUiState())

    private val deletedMediaCommentIds = mutableSetOf<Long>()
    private val seenMediaCommentIds = mutableSetOf<Long>()

    private fun updatedMediaItem(
        mediaId: Long,
        count: Int?,
        delta: Int,
        item: MediaUploadResponse
    ): MediaUploadResponse {
        if (item.id != mediaId) return item
        // The count is never below 0. With comments = 0 and delta = -1, the result is 0.
        return item.copy(comments = (count ?: (item.comments + delta)).coerceAtLeast(0))
    }

    private fun updateMediaCommentCount(mediaId: Long, count: Int?, delta: Int = 0) {
        _state.value = _state.value.copy(
            activeMedia = _state.value.activeMedia?.let { item -> updatedMediaItem(mediaId, count, delta, item) },
            albumItems = _state.value.albumItems.map { item -> updatedMediaItem(mediaId, count, delta, item) },
        )
    }

    private fun acceptMediaComment(comment: MediaCommentDto, count: Int?) {
        // A comment already deleted is ignored, so a late response for it cannot bring it back.
        if (comment.id in deletedMediaCommentIds) return
        // This is true only the first time an id is seen, so a repeated response never adds to the
        // count twice.
        val inserted = seenMediaCommentIds.add(comment.id)
        if (_state.value.activeMedia?.id == comment.media_id) {
            // A copy that arrived earlier may already allow deletion, and that permission is kept.
            val optimisticDeleteAccess = _state.value.mediaComments.firstOrNull { it.id == comment.id }
            // The comment moves to the front of the list, replacing any earlier copy with the same
            // id.
            _state.value = _state.value.copy(
                mediaComments = listOf(
                    comment.copy(can_delete = comment.can_delete || optimisticDeleteAccess?.can_delete == true)
                ) + _state.value.mediaComments.filterNot { it.id == comment.id }
            )
        }
        // A server count wins over the local delta. With neither a count nor a new id, the totals
        // stay as they are.
        if (count != null || inserted) {
            updateMediaCommentCount(comment.media_id, count, if (inserted) 1 else 0)
        }
    }

    private fun applyMediaCommentDeleted(commentId: Long, mediaId: Long, count: Int?) {
        // This is true only on the first delete, so repeated deletes subtract once.
        val removed = deletedMediaCommentIds.add(commentId)
        if (_state.value.activeMedia?.id == mediaId) {
            _state.value = _state.value.copy(mediaComments = _state.value.mediaComments.filterNot { it.id == commentId })
        }
        if (count != null || removed) {
            updateMediaCommentCount(mediaId, count, if (removed) -1 else 0)
        }
    }

    fun toggleActiveMediaLike() {
        val media = _state.value.activeMedia ?: return
        viewModelScope.launch {
            try {
                val response = api.toggleMediaLike(media.id)
                if (response.isSuccessful) {
                    val result = response.body() ?: return@launch
                    _state.value = _state.value.copy(
                        activeMedia = media.copy(likes = result.likes ?: media.likes, liked = result.liked)
                    )
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun addActiveMediaComment(text: String) {
        val media = _state.value.activeMedia ?: return
        val accountId = _state.value.me?.id ?: return
        val clean = text.trim()
        if (clean.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.addMediaComment(media.id, CommentCreateRequest(clean))
                // If the account changed while the request was in flight, the result is dropped.
                if (_state.value.me?.id != accountId) return@launch
                if (response.isSuccessful) {
                    val comment = response.body() ?: return@launch
                    acceptMediaComment(comment, comment.comments_count)
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun deleteMediaComment(commentId: Long, completion: (Boolean) -> Unit) {
        val accountId = _state.value.me?.id ?: run {
            completion(false)
            return
        }
        viewModelScope.launch {
            var didComplete = false
            try {
                val response = api.deleteMediaComment(commentId)
                if (_state.value.me?.id != accountId) return@launch
                val result = response.body()
                val mediaId = result?.media_id
                if (response.isSuccessful && result != null && result.ok && mediaId != null) {
                    applyMediaCommentDeleted(commentId, mediaId, result.comments_count)
                    didComplete = true
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (_state.value.me?.id != accountId) return@launch
                setMessage(networkError(e))
            } finally {
                completion(didComplete)
            }
        }
    }

}
