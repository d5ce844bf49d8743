/*
 * Renders another user's profile as one pull-to-refresh list: a header with follow, chat, stats
 * and a tab switch, then wall posts, albums or posts that mention the user. Wall posts and albums
 * come from the caller, while mentioned posts are fetched here only when the "tags" tab is open.
 * The caller's onRefresh runs on a pull and on every lifecycle resume. The mentioned fetch runs
 * again once refreshing returns to false, so each refresh also reloads the tags tab.
 */
package com.ralronia.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.UserDto
import com.ralronia.app.ui.components.AvatarView
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxTopTab
import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.components.lynxTabSwipe

@Composable
fun UserProfileScreen(
    user: UserDto,
    posts: List<PostDto>,
    albums: List<AlbumDto>,
    onBack: () -> Unit,
    onToggleFollow: () -> Unit,
    onOpenChat: (String) -> Unit,
    onLike: (Long) -> Unit,
    onComments: (Long) -> Unit,
    onProfile: (String) -> Unit,
    onOpenAlbum: (AlbumDto) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onOpenSocialList: (String, String) -> Unit,
    onRefresh: () -> Unit = {},
    refreshing: Boolean = false,
) {
    // Tab keys are plain strings shared by the swipe modifier, the header and the when below; any
    // value other than "photos" or "tags" shows the wall.
    val tabState = remember { mutableStateOf("wall") }
    var tab by tabState
    var avatarPreviewOpen by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Keyed on user.id, so opening another profile drops the old mentioned posts; the loading and
    // error flags are not keyed and keep their values until the next fetch sets them.
    val mentionedPosts = remember(user.id) { mutableStateOf<List<PostDto>>(emptyList()) }
    val mentionedLoading = remember { mutableStateOf(false) }
    val mentionedError = remember { mutableStateOf(false) }

    // The effect restarts when refreshing changes but does nothing while it is true, so the fetch
    // happens when the tags tab opens and again after each refresh finishes.
    LaunchedEffect(tab, user.username, refreshing) {
        if (tab == "tags" && !refreshing) loadMentionedPosts(context, user.username, mentionedPosts, mentionedLoading, mentionedError)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer is registered once per owner and user, so rememberUpdatedState lets it call the
    // newest onRefresh lambda without registering again.
    val latestRefresh by rememberUpdatedState(onRefresh)
    // Refresh whenever the screen comes back to the foreground.
    DisposableEffect(lifecycleOwner, user.id) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Adding an observer to an already resumed lifecycle replays ON_RESUME, so this
                // also refreshes on first composition and whenever user.id changes.
                latestRefresh()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose or on a key change keeps one observer alive, so one
        // resume causes at most one refresh.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    BackHandler(onBack = onBack)

    if (avatarPreviewOpen) {
        // Both history lists use the same filter, which drops blank URLs and the current avatar,
        // so URLs and timestamps stay index-aligned; history [current, "", B] gives only [B].
        AvatarPreview(
            url = user.avatar_url,
            subtitle = user.display_name.ifBlank { user.username },
            title = "Фото профиля",
            previousUrls = user.avatar_history.orEmpty()
                .filter { it.url.isNotBlank() && it.url != user.avatar_url }
                .map { it.url },
            previousDates = user.avatar_history.orEmpty()
                .filter { it.url.isNotBlank() && it.url != user.avatar_url }
                .map { it.created_at.orEmpty() },
            onDismiss = { avatarPreviewOpen = false },
            ownerUsername = user.username,
        )
    }

    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        // Swiping and the header tabs both write the same tab state, so either one switches the
        // section shown below.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .lynxTabSwipe(
                    options = listOf("wall", "photos", "tags"),
                    selected = tab,
                    onSelected = { tab = it },
                ),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            profileHeader(
                user = user,
                onBack = onBack,
                onToggleFollow = onToggleFollow,
                onOpenChat = onOpenChat,
                tab = tabState,
                onOpenSocialList = onOpenSocialList,
                onAvatar = { avatarPreviewOpen = true },
            )
            when (tab) {
                "photos" -> profileAlbums(albums, onOpenAlbum)
                "tags" -> profileMentionedPosts(mentionedPosts.value, mentionedLoading.value, mentionedError.value, onLike, onComments, onProfile)
                else -> posts.forEach { dto ->
                    item {
                        PostCard(
                            post = dto,
                            onLike = { onLike(dto.id) },
                            onComment = { onComments(dto.id) },
                            onAuthorClick = onProfile,
                            onMediaOpen = ProfileScreenPostMedia(dto, onOpenMedia),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Forwards to LynxTopTab and changes only the parameter order.
 */
@Composable
internal fun UserProfileTab(
    modifier: Modifier,
    selected: Boolean,
    title: String,
    onClick: () -> Unit,
) {
    LynxTopTab(title = title, selected = selected, onClick = onClick, modifier = modifier)
}

/**
 * Shows a count in bold titleLarge above a muted label; the whole column stays clickable even with
 * the default no-op onClick.
 */
@Composable
internal fun UserProfileStat(value: Int, title: String, onClick: () -> Unit = {}) {
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value.toString(), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Loads the posts that mention username into posts, with loading set meanwhile. A fresh API
 * client is built from SessionStore on every fetch; cancellation propagates, while any other thrown exception becomes null and is then
 * counted as an error. Both a null response and a non-2xx status set the error flag, and a failure
 * leaves the earlier posts in place; a successful response with a null body becomes an empty list.
 */
internal suspend fun loadMentionedPosts(
    context: android.content.Context,
    username: String,
    posts: androidx.compose.runtime.MutableState<List<PostDto>>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<Boolean>,
) {
    loading.value = true
    val response = runCatching { ApiFactory.create(SessionStore(context)).mentionedPosts(username) }
        .onFailure { if (it is kotlin.coroutines.cancellation.CancellationException) throw it }
        .getOrNull()
    error.value = response?.isSuccessful != true
    if (response?.isSuccessful == true) posts.value = response.body().orEmpty()
    loading.value = false
}

/** The header of another user's profile: backdrop, avatar, follow and message, bio, counters and tabs. */
internal fun LazyListScope.profileHeader(
    user: UserDto,
    onBack: () -> Unit,
    onToggleFollow: () -> Unit,
    onOpenChat: (String) -> Unit,
    tab: MutableState<String>,
    onOpenSocialList: (String, String) -> Unit,
    onAvatar: () -> Unit,
) {
    item { UserProfileItemContent(user, onBack, { onAvatar() }, false, onToggleFollow, onOpenChat)(this) }
    if (user.bio.isNotBlank() || user.status_text.isNotBlank()) item {
        Text(listOf(user.status_text, user.bio).filter { it.isNotBlank() }.joinToString("\n"), Modifier.padding(horizontal = 20.dp))
    }
    item {
        Row(Modifier.fillMaxWidth().padding(horizontal = 18.dp), Arrangement.SpaceEvenly) {
            UserProfileStat(user.posts, "Публикации") { tab.value = "wall" }
            UserProfileStat(user.followers, "Подписчики") { onOpenSocialList(user.username, "followers") }
            UserProfileStat(user.following, "Подписки") { onOpenSocialList(user.username, "following") }
        }
    }
    item { with(UserProfileTabsItem(tab)) { Content() } }
}

/** Another user's albums, or a note that there are none. */
internal fun LazyListScope.profileAlbums(albums: List<AlbumDto>, onOpenAlbum: (AlbumDto) -> Unit) {
    if (albums.isEmpty()) item { ProfileEmptyState("Альбомов пока нет", "Здесь появятся альбомы пользователя.") }
    items(albums.size, key = { albums[it].id }) { AlbumItemContent(albums, onOpenAlbum)(this, it) }
}

/** Posts that mention the user: a spinner while they load, a note when there are none or they failed. */
internal fun LazyListScope.profileMentionedPosts(
    posts: List<PostDto>,
    loading: Boolean,
    error: Boolean,
    onLike: (Long) -> Unit,
    onComments: (Long) -> Unit,
    onProfile: (String) -> Unit,
) {
    if (loading) item(content = profileLambda4)
    else if (error) item(content = ProfileTagsErrorItem.tagsErrorItem)
    else if (posts.isEmpty()) item { ProfileEmptyState("Отметок пока нет", "Публикации с упоминанием появятся здесь.") }
    items(posts.size, key = { posts[it].id }) { index ->
        val post = posts[index]
        PostCard(post = post, onLike = { onLike(post.id) }, onComment = { onComments(post.id) }, onAuthorClick = onProfile)
    }
}

@Composable
internal fun BackButtonContent(onBack: () -> Unit) {
    LynxIconButton(onBack) { Icon(LynxIcons.Default.arrowBack, "Назад", tint = Color.White) }
}

/** The avatar in the header; a tap opens its menu: the photo with its history, or the user's live stories. */
@Composable
internal fun ProfileAvatarContent(user: UserDto, onProfile: (String) -> Unit, refreshing: Boolean) {
    ProfileStoriesAvatar(user, 96.dp, onProfile, refreshing)
}

@Composable
internal fun ProfileFollowButtonLabel(user: UserDto) {
    Text(if (user.is_following) "Вы подписаны" else "Подписаться")
}

@Composable
internal fun ProfileMessageButtonLabel() {
    Text("Написать")
}

internal class ProfileOpenChatAction(private val onOpenChat: (String) -> Unit, private val user: UserDto) : () -> Unit {
    override fun invoke() = onOpenChat(user.username)
}
