package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.CommentCreateRequest
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.errorText
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val _state = MutableStateFlow(AppUiState())
    private lateinit var api: RalroNiaApi
    private val deletedCommentIds = mutableSetOf<Long>()
    private val seenCommentIds = mutableSetOf<Long>()
    private val feedPostSubscriptions = mutableSetOf<Long>()

    fun openComments(postId: Long) {
        val meta =
            (_state.value.feed + _state.value.myPosts + _state.value.viewedProfilePosts)
                .firstOrNull { it.id == postId }
        // The previous post stays subscribed when the feed still holds it, since the feed and the
        // comment sheet share one subscription per post.
        _state.value.commentsPostId?.takeIf { it !in feedPostSubscriptions }
            ?.also(RealtimeManager::unsubscribePost)
        _state.value =
            _state.value.copy(
                commentsPostId = postId,
                commentsPost = meta,
                comments = emptyList(),
            )
        RealtimeManager.subscribePost(postId)
        loadComments(postId)
    }

    fun closeComments() {
        _state.value.commentsPostId?.takeIf { it !in feedPostSubscriptions }
            ?.also(RealtimeManager::unsubscribePost)
        _state.value = _state.value.copy(
            commentsPostId = null,
            commentsPost = null,
            comments = emptyList(),
        )
    }

    private fun syncFeedSubscriptions(postIds: Set<Long>) {
        // A post that leaves the feed stays subscribed while its comments are open; closeComments
        // releases it later.
        val commentsPostId = _state.value.commentsPostId
        (feedPostSubscriptions - postIds).forEach { postId ->
            if (postId != commentsPostId) RealtimeManager.unsubscribePost(postId)
        }
        (postIds - feedPostSubscriptions).forEach(RealtimeManager::subscribePost)
        // After this the set lists exactly the given posts.
        feedPostSubscriptions.clear()
        feedPostSubscriptions.addAll(postIds)
    }

    fun loadComments(postId: Long? = null) {
        val targetPostId = postId ?: _state.value.commentsPostId ?: return
        val viewerId = _state.value.me?.id ?: return
        viewModelScope.launch {
            try {
                val response = api.comments(targetPostId)
                val current = _state.value
                // The reply may arrive after an account switch or after another post was opened;
                // it is then dropped so it cannot overwrite the comments now shown.
                if (current.me?.id != viewerId || current.commentsPostId != targetPostId) {
                    return@launch
                }
                if (response.isSuccessful) {
                    val visible = visibleComments(response.body().orEmpty())
                    seenCommentIds.addAll(visible.map { it.id })
                    _state.value = _state.value.copy(comments = visible)
                } else {
                    setMessage(errorText(response))
                }
            } catch (exception: Exception) {
                // A failed load leaves the current comments in place.
            }
        }
    }

    fun addComment(text: String, parentId: Long? = null) {
        val postId = _state.value.commentsPostId ?: return
        val viewerId = _state.value.me?.id ?: return
        // Surrounding whitespace is removed and blank text is never sent.
        val body = text.trim()
        if (body.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createComment(postId, CommentCreateRequest(body, parentId))
                val current = _state.value
                // Only the viewer is checked here; acceptComment changes the list only while the
                // comment's post is still open.
                if (current.me?.id != viewerId) return@launch
                if (response.isSuccessful) {
                    response.body()?.let { savedPost ->
                        acceptComment(savedPost, savedPost.comments_count)
                    }
                } else {
                    setMessage(errorText(response))
                }
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            }
        }
    }

    /**
     * Deleted comments are dropped and replies to them move to top level, so no reply points at a
     * parent that is no longer listed.
     */
    private fun visibleComments(comments: List<CommentDto>): List<CommentDto> =
        comments.filterNot { it.id in deletedCommentIds }.map { comment ->
            if (comment.parent_id in deletedCommentIds) {
                comment.copy(parent_id = null)
            } else {
                comment
            }
        }

    private fun updateCommentCount(
        postId: Long,
        count: Int?,
        delta: Int,
        post: PostDto,
    ): PostDto =
        if (post.id == postId) {
            // A count from the server replaces the local one; otherwise the delta is applied,
            // never going below zero. Example: 0 comments with delta -1 stays 0; count 7 gives 7
            // whatever the delta.
            post.copy(comments = (count ?: (post.comments + delta)).coerceAtLeast(0))
        } else {
            post
        }

    private fun updatePostCommentCount(postId: Long, count: Int?, delta: Int = 0) {
        val existing = _state.value
        _state.value = existing.copy(
            feed = existing.feed.map { updateCommentCount(postId, count, delta, it) },
            myPosts = existing.myPosts.map { updateCommentCount(postId, count, delta, it) },
            viewedProfilePosts = existing.viewedProfilePosts.map {
                updateCommentCount(postId, count, delta, it)
            },
            savedPosts = existing.savedPosts.map { updateCommentCount(postId, count, delta, it) },
            commentsPost = existing.commentsPost?.let {
                updateCommentCount(postId, count, delta, it)
            },
        )
    }

    private fun acceptComment(comment: CommentDto, count: Int?) {
        // A late create event cannot bring back a deleted comment.
        if (comment.id in deletedCommentIds) return
        // add returns false for a comment seen before, so a repeat raises the count only once.
        val added = seenCommentIds.add(comment.id)
        if (_state.value.commentsPostId == comment.post_id) {
            val existing = _state.value.comments.firstOrNull { it.id == comment.id }
            // can_delete stays true if either the incoming or the listed copy allows it.
            val visible = visibleComments(
                listOf(
                    comment.copy(
                        can_delete = comment.can_delete || existing?.can_delete == true,
                    ),
                )
            ).first()
            // The comment goes to the front, replacing any copy with the same id.
            _state.value = _state.value.copy(
                comments = listOf(visible) + _state.value.comments.filterNot { it.id == comment.id },
            )
        }
        // With no server count and nothing new, counts are left as they are.
        if (count != null || added) {
            updatePostCommentCount(comment.post_id, count, if (added) 1 else 0)
        }
    }

    private fun applyCommentDeleted(commentId: Long, postId: Long, count: Int?) {
        // A repeated delete event lowers the count only once.
        val added = deletedCommentIds.add(commentId)
        if (_state.value.commentsPostId == postId) {
            _state.value = _state.value.copy(
                comments = visibleComments(_state.value.comments),
            )
        }
        if (count != null || added) {
            updatePostCommentCount(postId, count, if (added) -1 else 0)
        }
    }

}
