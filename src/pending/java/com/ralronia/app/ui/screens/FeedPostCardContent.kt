package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SocialUiPrefs

/**
 * Wires one post into PostCard, binding the post id into every callback.
 */
@Composable
private fun FeedPostCardContent(
    post: PostDto,
    scope: String,
    onProfile: (String) -> Unit,
    activeVideoId: State<Long?>,
    storyViewerGroupIndex: MutableState<Int?>,
    createStoryOpen: MutableState<Boolean>,
    onUnfollow: (String) -> Unit,
    onLike: (Long) -> Unit,
    onComments: (Long) -> Unit,
    onEdit: (Long, String) -> Unit,
    onStatus: (Long, String) -> Unit,
    onDelete: (Long) -> Unit,
    onBookmark: (Long) -> Unit,
    onReact: (Long, String) -> Unit,
    prefs: SocialUiPrefs,
    onNotInterested: (Long) -> Unit,
    hiddenPostIds: MutableState<Set<Long>>
) {
    val postId = post.id
    val isActiveVideo = postId == activeVideoId.value
    val storyViewerClosed = storyViewerGroupIndex.value == null
    val composerClosed = !createStoryOpen.value
    // Only the active video plays, and only while no story viewer or story composer covers it.
    val playable = isActiveVideo && storyViewerClosed && composerClosed
    // Unfollow is offered only in the "following" scope; elsewhere null is passed. A missing or
    // blank author username makes it do nothing.
    val unfollow: (() -> Unit)? = if (scope == "following") {
        {
            val username = post.author?.username
            if (!username.isNullOrBlank()) onUnfollow(username)
        }
    } else null
    // Not interested stores the hidden flag first, then reloads the whole hidden set from prefs
    // into hiddenPostIds, then notifies the caller.
    PostCard(
        post = post,
        onLike = { onLike(post.id) },
        onComment = { onComments(post.id) },
        onAuthorClick = onProfile,
        onEdit = { content -> onEdit(post.id, content) },
        onStatusChange = { status -> onStatus(post.id, status) },
        onDelete = { onDelete(post.id) },
        onBookmark = { onBookmark(post.id) },
        onReact = { reaction -> onReact(post.id, reaction) },
        isVideoPlayable = playable,
        onNotInterested = {
            prefs.setPostHidden(post.id, true)
            hiddenPostIds.value = prefs.hiddenPosts()
            onNotInterested(post.id)
        },
        onUnfollowAuthor = unfollow
    )
}
