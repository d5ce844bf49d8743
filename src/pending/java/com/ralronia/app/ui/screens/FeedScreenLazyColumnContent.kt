package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SocialUiPrefs

/**
 * LazyColumn content: one swipeable row per post, then a paging footer. It holds the list, prefs
 * and every callback, so each row is built from the same inputs.
 */
private class FeedScreenLazyColumnContent(
    private val visiblePosts: List<PostDto>,
    private val prefs: SocialUiPrefs,
    private val onNotInterested: (Long) -> Unit,
    private val hiddenPostIds: MutableState<Set<Long>>,
    private val onDelete: (Long) -> Unit,
    private val onUnfollow: (String) -> Unit,
    private val scope: String,
    private val onProfile: (String) -> Unit,
    private val activeVideoId: State<Long?>,
    private val storyViewerGroupIndex: MutableState<Int?>,
    private val createStoryOpen: MutableState<Boolean>,
    private val onLike: (Long) -> Unit,
    private val onComments: (Long) -> Unit,
    private val onEdit: (Long, String) -> Unit,
    private val onStatus: (Long, String) -> Unit,
    private val onBookmark: (Long) -> Unit,
    private val onReact: (Long, String) -> Unit,
    private val paging: Boolean,
    private val pageError: Boolean,
    private val latestLoadPage: State<(Boolean) -> Unit>,
    private val hasPrevious: Boolean,
    private val listState: LazyListState,
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lazyColumn: androidx.compose.foundation.lazy.LazyListScope) {
        // Keys and content types are derived from visiblePosts itself, so they line up with the
        // indices read below.
        lazyColumn.items(
            visiblePosts.size,
            keyLambda(visiblePosts),
            contentTypeLambda(visiblePosts),
        ) { index: Int ->
            val dto = visiblePosts[index]
            // The swipe actions and the card body share prefs, hiddenPostIds and the same
            // callbacks.
            SwipeFeedPost(
                dto = dto,
                onNotInterested = notInterestedAction(prefs, dto, onNotInterested, hiddenPostIds),
                onDelete = deleteAction(dto, onDelete, prefs, hiddenPostIds),
                onUnfollow = unfollowAction(dto, onUnfollow),
                content = swipeFeedPostContent(
                    dto,
                    scope,
                    onProfile,
                    activeVideoId,
                    storyViewerGroupIndex,
                    createStoryOpen,
                    onUnfollow,
                    onLike,
                    onComments,
                    onEdit,
                    onStatus,
                    onDelete,
                    onBookmark,
                    onReact,
                    prefs,
                    onNotInterested,
                    hiddenPostIds,
                ),
            )
        }
        // Added after the posts, so the footer is always the last item and is present even when
        // visiblePosts is empty.
        lazyColumn.item(key = "feedPaging", contentType = "paging") {
            feedPagingFooter(
                paging = paging,
                pageError = pageError,
                latestLoadPage = latestLoadPage,
                hasPrevious = hasPrevious,
                listState = listState,
            )
        }
    }
}
