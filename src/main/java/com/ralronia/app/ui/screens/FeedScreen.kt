/*
 * Renders the feed tab and wires its post list to the caller's callbacks. Hidden post ids are read
 * from SocialUiPrefs into a state set, and the visible posts are the incoming posts without those
 * ids. That list drives three things: the lazy list body, the choice of the one playable video,
 * and the scroll effect that asks for pages. Each post row gets swipe actions and a card, built by
 * small function classes that capture the post, prefs and the shared hidden-id state. Hiding a
 * post always writes prefs first and then re-reads them into that state, which re-filters the
 * list.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryViewerDto
import com.ralronia.app.data.attachments
import com.ralronia.app.ui.components.LynxSkeleton
import com.ralronia.app.ui.icons.LynxIcons


/**
 * The feed tab: a header with discover, notifications and new post, the scope chips ("global" and
 * "following"), and the posts under pull-to-refresh. Scrolling near either end asks onLoadMore for
 * the previous (true) or next (false) page; the first visible video is the only one that plays.
 * Posts hidden as "not interested" are kept in SocialUiPrefs and filtered out here. The story
 * parameters are for the story viewer and composer that open over the feed.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun FeedScreen(
    posts: List<PostDto>,
    stories: List<StoryDto>,
    chats: List<ChatDto>,
    scope: String,
    loading: Boolean,
    unread: Int,
    hasMore: Boolean,
    hasPrevious: Boolean,
    paging: Boolean,
    pageError: Boolean,
    onLoadMore: (Boolean) -> Unit = FeedScreenNoOpLoadMore,
    onScope: (String) -> Unit,
    onRefresh: () -> Unit,
    onLike: (Long) -> Unit,
    onComments: (Long) -> Unit,
    onProfile: (String) -> Unit,
    onCreate: () -> Unit,
    onNotifications: () -> Unit,
    onDiscover: () -> Unit,
    onEditPost: (Long, String) -> Unit,
    onRePost: (Long, String) -> Unit,
    onDeletePost: (Long) -> Unit,
    onDismiss: (Long) -> Unit,
    onUnfollowUser: (String) -> Unit,
    onToggleBookmark: (Long) -> Unit,
    onReact: (Long, String) -> Unit,
    onReactStory: (Long, String) -> Unit,
    onCreateStory: (String, Uri?, String, String, Int) -> Unit,
    onReplyStory: (Long, String, String) -> Unit,
    onShareStoryToChat: (Long, Long) -> Unit,
    onToggleStoryNotifications: (String) -> Unit,
    onToggleStoryHidden: (String) -> Unit = FeedScreenNoOpToggleStoryHidden,
    onReportStory: (Long) -> Unit = FeedScreenNoOpReportStory,
    onStoryViewed: (Long) -> Unit = FeedScreenNoOpStoryViewed,
    onEditStory: (Long, String, String, String, Int) -> Unit = FeedScreenNoOpEditStory,
    onDeleteStory: (Long) -> Unit = FeedScreenNoOpDeleteStory,
    onArchiveStory: (Long) -> Unit = FeedScreenNoOpArchiveStory,
    storyViewers: Map<Long, List<StoryViewerDto>> = emptyMap(),
    storyViewersLoadingFor: Long? = null,
    onLoadStoryViewers: (Long) -> Unit = FeedScreenNoOpLoadStoryViewers,
) {
    val context = LocalContext.current
    val prefs = remember { SocialUiPrefs(context) }
    // Holds a snapshot of the stored set; it changes only when this screen's hide paths write it
    // back after updating prefs.
    val hiddenPostIds = remember { mutableStateOf(prefs.hiddenPosts()) }
    // Recomputed whenever the posts or the hidden-id set change, e.g. posts with ids 1, 2, 3 and
    // hidden {2} give 1, 3.
    val visiblePosts = remember(posts, hiddenPostIds.value) { posts.filterNot { it.id in hiddenPostIds.value } }
    val listState = rememberLazyListState()
    // The long-running scroll effect reads this state, so it always calls the newest onLoadMore
    // without having to restart when the callback changes.
    val latestLoadPage = rememberUpdatedState(onLoadMore)
    val storyViewerGroupIndex = remember { mutableStateOf<Int?>(null) }
    val createStoryOpen = remember { mutableStateOf(false) }
    // The first visible post that holds a video.
    val activeVideoId = remember(visiblePosts) {
        // List item indexes match visiblePosts indexes because posts come first; the trailing
        // paging item's index is out of range, so getOrNull skips it.
        derivedStateOf {
            listState.layoutInfo.visibleItemsInfo.firstNotNullOfOrNull { item ->
                visiblePosts.getOrNull(item.index)?.takeIf { post -> post.attachments().any { it.kind == "video" } }?.id
            }
        }
    }
    // Restarts the page-request flow whenever paging bounds or the visible list change, so the
    // request is built from current values.
    LaunchedEffect(listState, hasPrevious, hasMore, visiblePosts) {
        // The request derived from the list state by FeedScrollPageRequest is collected by
        // FeedPageRequestCollector, which is given the updated-state callback.
        snapshotFlow(FeedScrollPageRequest(listState, hasPrevious, hasMore, visiblePosts)).collect(FeedPageRequestCollector(latestLoadPage))
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Лента", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // Each header button is built from its callbacks and invoked in place as a composable.
            FeedHeaderDiscoverButton(onDiscover)()
            FeedHeaderNotificationsButton(onNotifications, unread)()
            FeedHeaderCreatePostButton(onCreate)()
        }
        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chips compare against these literal scope strings; any other scope value leaves
            // both unselected.
            FilterChip(selected = scope == "global", onClick = { onScope("global") }, label = { Text("Все") })
            FilterChip(selected = scope == "following", onClick = { onScope("following") }, label = { Text("Подписки") })
        }
        // Built once per stories list; the row and the viewer dialog share these groups, so an
        // index stored in storyViewerGroupIndex points into the same grouping.
        val storyGroups = remember(stories) { buildStoryGroups(stories, emptySet()) }
        // The row receives the two states that decide whether the viewer and composer dialogs
        // below are shown.
        FeedStoryRow(storyGroups, storyViewerGroupIndex, createStoryOpen)
        // The refresh indicator follows loading, so it shows for any load, not only one started by
        // pulling.
        PullToRefreshBox(isRefreshing = loading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            // Branch order matters: empty while loading gives skeletons; empty with no more pages
            // gives the empty state; anything else, including empty with hasMore true, gives the
            // real list with only its paging footer.
            when {
                visiblePosts.isEmpty() && loading -> LazyColumn(Modifier.fillMaxSize(), content = FeedPlaceholderItems)
                visiblePosts.isEmpty() && !hasMore -> LazyColumn(Modifier.fillMaxSize()) { item { EmptyFeedContent(onDiscover) } }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    state = listState,
                    content = FeedScreenLazyColumnContent(
                        visiblePosts, prefs, onDismiss, hiddenPostIds, onDeletePost, onUnfollowUser, scope, onProfile,
                        activeVideoId, storyViewerGroupIndex, createStoryOpen, onLike, onComments, onEditPost, onRePost,
                        onToggleBookmark, onReact, paging, pageError, latestLoadPage, hasPrevious, listState,
                    ),
                )
            }
        }
        // The viewer shows while an index is set; its close action clears the index, which also
        // lets the active video play again.
        storyViewerGroupIndex.value?.let { index ->
            StoryViewerDialog(
                storyGroups, index, chats, onStoryViewed, onReactStory, onProfile, ToggleNotificationsForStoryEntry(onToggleStoryNotifications),
                onReplyStory, onShareStoryToChat, onToggleStoryHidden, onReportStory, onEditStory, onDeleteStory, onArchiveStory,
                storyViewers, storyViewersLoadingFor, onLoadStoryViewers, FeedStoryViewerCreateStoryAction(createStoryOpen), { storyViewerGroupIndex.value = null },
            )
        }
        // Closing the composer clears the flag that also pauses feed video.
        if (createStoryOpen.value) StoryComposerDialog({ createStoryOpen.value = false }, onCreateStory)
    }
}

/** A plain icon, sized by the button it sits in. */
@Composable
internal fun LynxGlyph(icon: ImageVector, contentDescription: String?, modifier: Modifier = Modifier) {
    Icon(icon, contentDescription, modifier)
}

/** The accent colours the feed header reads. */
internal class LynxPalette(val orange: Color)

/**
 * Readers get this palette unless a provider higher in the tree supplies another.
 */
internal val LocalLynxPalette = staticCompositionLocalOf { LynxPalette(orange = Color(0xFFFF9500)) }

@Composable
private fun IosPostPlaceholder() {
    LynxSkeleton(Modifier.fillMaxWidth().padding(12.dp))
}

/**
 * Keys items by post id so their state follows the post across inserts; LazyColumn requires unique
 * keys, so visiblePosts must not hold two posts with the same id.
 */
private fun keyLambda(posts: List<PostDto>): (Int) -> Any = FeedItemKey({ (it as PostDto).id }, posts)

/**
 * Every post shares one content type, so item compositions can be reused between posts but not
 * with the paging footer.
 */
private fun contentTypeLambda(posts: List<PostDto>): (Int) -> Any? = FeedItemContentType({ "post" }, posts)

/**
 * Wraps the hide path in a function object bound to this post.
 */
private fun notInterestedAction(
    prefs: SocialUiPrefs,
    post: PostDto,
    onNotInterested: (Long) -> Unit,
    hiddenPostIds: MutableState<Set<Long>>,
): () -> Unit = NotInterestedAction(prefs, post, onNotInterested, hiddenPostIds)

/**
 * Owned posts are deleted through the callback, others are only hidden locally.
 */
private fun deleteAction(
    post: PostDto,
    onDelete: (Long) -> Unit,
    prefs: SocialUiPrefs,
    hiddenPostIds: MutableState<Set<Long>>,
): () -> Unit = DeleteOrHideAction(post, onDelete, prefs, hiddenPostIds)

/**
 * The action does nothing when the author or username is missing or blank.
 */
private fun unfollowAction(post: PostDto, onUnfollow: (String) -> Unit): () -> Unit = UnfollowAction(post, onUnfollow)

/**
 * Returns the card as a composable lambda for SwipeFeedPost to host.
 */
private fun swipeFeedPostContent(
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
    hiddenPostIds: MutableState<Set<Long>>,
): @Composable () -> Unit = {
    FeedPostCardContent(
        post, scope, onProfile, activeVideoId, storyViewerGroupIndex, createStoryOpen, onUnfollow, onLike, onComments,
        onEdit, onStatus, onDelete, onBookmark, onReact, prefs, onNotInterested, hiddenPostIds,
    )
}

/**
 * A function object holding everything the list body needs; a new instance is made on each
 * recomposition of FeedScreen, so it always reads current values.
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
        // One item per visible post, with the id key and shared content type above.
        lazyColumn.items(
            visiblePosts.size,
            keyLambda(visiblePosts),
            contentTypeLambda(visiblePosts),
        ) { index: Int ->
            val dto = visiblePosts[index]
            // Each row gets its three swipe actions plus the full card, all bound to this post.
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
        // The footer is always the last item, at index visiblePosts.size, whatever its state.
        lazyColumn.item(key = "feedPaging", contentType = "paging") {
            FeedPagingItem(
                paging = paging,
                pageError = pageError,
                latestLoadPage = latestLoadPage,
                hasPrevious = hasPrevious,
                listState = listState,
            )
        }
    }
}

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
    // Reading these State values here subscribes each card, so scrolling or opening a story dialog
    // recomposes the card with a new playable flag.
    val isActiveVideo = postId == activeVideoId.value
    val storyViewerClosed = storyViewerGroupIndex.value == null
    val composerClosed = !createStoryOpen.value
    // Only the active video plays, and only while no story viewer or story composer covers it.
    val playable = isActiveVideo && storyViewerClosed && composerClosed
    // Unfollow is offered only in the "following" scope; elsewhere it is null.
    val unfollow: (() -> Unit)? = if (scope == "following") {
        {
            val username = post.author?.username
            // A missing or blank username makes the action a no-op.
            if (!username.isNullOrBlank()) onUnfollow(username)
        }
    } else null
    // The inline not-interested handler keeps the same order as NotInterestedAction: persist,
    // re-read into state so the list re-filters, then notify the caller.
    PostCard(
        post = post,
        onLike = PostLikeAction(onLike, post),
        onComment = PostCommentsAction(onComments, post),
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

/**
 * Displays Empty feed content
 *
 * @param onDiscover Function handler
 */
@Composable
private fun EmptyFeedContent(onDiscover: () -> Unit) {
    // Shown only when there are no posts and no more pages to load.
    Column(
        modifier = Modifier.padding(horizontal = 28.dp, vertical = 30.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            LynxIcons.Outlined.image,
            null,
            modifier = Modifier.size(52.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            "Ваша лента пока пуста",
            modifier = Modifier.padding(top = 12.dp),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Подпишитесь на пользователей, чтобы видеть их публикации здесь.",
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // Sends the user to discover, the same action as the header button.
        TextButton(onClick = onDiscover, content = {
            Text("Discover")
        })
    }
}

/**
 * A single shared instance, so the placeholder list body is the same object on every
 * recomposition.
 */
private object FeedPlaceholderItems : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Four skeleton rows stand in for posts during the first load.
        LazyColumn.items(4) { IosPostPlaceholder() }
    }
}

private class NotInterestedAction(
    private val prefs: SocialUiPrefs,
    private val post: PostDto,
    private val onNotInterested: (Long) -> Unit,
    private val hiddenPostIds: MutableState<Set<Long>>
) : () -> Unit {
    /**
     * Writes the hidden flag before re-reading, so the state set always equals what prefs store.
     */
    override fun invoke() {
        prefs.setPostHidden(post.id, true)
        // Assigning a new set changes visiblePosts' remember key, which drops this post from the
        // list.
        hiddenPostIds.value = prefs.hiddenPosts()
        // The caller is told only after the local hide has taken effect.
        onNotInterested(post.id)
    }
}

/**
 * The list footer: a progress bar while a page loads, a retry button after a failed page, and
 * nothing otherwise.
 */
@Composable
private fun LazyItemScope.FeedPagingItem(
    paging: Boolean,
    pageError: Boolean,
    latestLoadPage: State<(Boolean) -> Unit>,
    hasPrevious: Boolean,
    listState: LazyListState
) {
    if (paging) {
        LinearProgressIndicator(
            Modifier.fillMaxWidth().padding(12.dp),
        )
    } else if (pageError) {
        // The handler reads latestLoadPage.value at click time, so it uses the newest callback
        // even though it is remembered.
        val onRetry = remember(latestLoadPage, hasPrevious, listState) {
            {
                // Retries the previous page only near the top: with hasPrevious true, a first
                // visible index of 1 gives true and 10 gives false; with hasPrevious false it is
                // always false, the next page.
                latestLoadPage.value(hasPrevious && listState.firstVisibleItemIndex < 3)
            }
        }
        TextButton(
            onRetry,
            content = { Text("Retry") }
        )
    }
}

/**
 * Adapts a per-item key function to the index-based form LazyColumn takes.
 */
private class FeedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Throws if the index is outside items, so items must be the same list the count came
        // from.
        return key(items[index])
    }
}

/**
 * The index-based counterpart for content types, with the same list precondition.
 */
private class FeedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

private class DeleteOrHideAction(
    private val post: PostDto,
    private val onDelete: (Long) -> Unit,
    private val prefs: SocialUiPrefs,
    private val hiddenPostIds: MutableState<Set<Long>>
) : () -> Unit {
    override fun invoke() {
        // Only the owner's posts go to onDelete; for anyone else the post is hidden locally and no
        // callback is made.
        if (post.owned_by_me) onDelete(post.id)
        else {
            prefs.setPostHidden(post.id, true)
            // Re-reading prefs into the state removes the post from visiblePosts.
            hiddenPostIds.value = prefs.hiddenPosts()
        }
    }
}

private class UnfollowAction(private val post: PostDto, private val onUnfollow: (String) -> Unit) :
    () -> Unit {
    override fun invoke() {
        // Passes the username only when present and not blank; otherwise nothing happens.
        post.author?.username?.takeIf { it.isNotBlank() }?.let(onUnfollow)
    }
}
