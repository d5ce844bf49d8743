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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import com.ralronia.app.ui.components.LynxTopTab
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
    var tab by remember { mutableStateOf("wall") }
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
        if (tab == "tags" && !refreshing) {
            mentionedLoading.value = true
            // A fresh API client is built from SessionStore on every fetch; any thrown exception
            // becomes null and is then counted as an error.
            val response = runCatching { ApiFactory.create(SessionStore(context)).mentionedPosts(user.username) }.getOrNull()
            // Both a null response and a non-2xx status set the error flag, and a failure leaves
            // the earlier mentionedPosts in place; a successful response with a null body becomes
            // an empty list.
            mentionedError.value = response?.isSuccessful != true
            if (response?.isSuccessful == true) {
                mentionedPosts.value = response.body().orEmpty()
            }
            mentionedLoading.value = false
        }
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
            avatarUrl = user.avatar_url,
            name = user.display_name.ifBlank { user.username },
            title = "Фото профиля",
            historyUrls = user.avatar_history.orEmpty()
                .filter { it.url.isNotBlank() && it.url != user.avatar_url }
                .map { it.url },
            historyCreatedAt = user.avatar_history.orEmpty()
                .filter { it.url.isNotBlank() && it.url != user.avatar_url }
                .map { it.created_at },
            onDismiss = { avatarPreviewOpen = false },
            username = user.username,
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
                    tabs = listOf("wall", "photos", "tags"),
                    selected = tab,
                    onSelect = { tab = it },
                ),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            profileHeader(
                user = user,
                onBack = onBack,
                onToggleFollow = onToggleFollow,
                onOpenChat = onOpenChat,
                tab = tab,
                onTab = { tab = it },
                onOpenSocialList = onOpenSocialList,
            )
            when (tab) {
                "photos" -> profileAlbums(albums, onOpenAlbum)
                "tags" -> profileMentionedPosts(mentionedPosts.value, mentionedLoading.value, mentionedError.value, onLike, onComments, onProfile)
                else -> posts.forEach { dto ->
                    item {
                        PostCard(
                            dto = dto,
                            onLikeAction = { onLike(dto.id) },
                            onCommentsAction = { onComments(dto.id) },
                            onProfileAction = { onProfile(dto.author) },
                            onMediaAction = {
                                val mediaId = dto.media_id ?: return@PostCard
                                onOpenMedia(
                                    MediaUploadResponse(
                                        id = mediaId,
                                        media_kind = dto.media_kind ?: "image",
                                        url = dto.media_url,
                                    ),
                                    dto.owned_by_me,
                                )
                            },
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
private fun UserProfileTab(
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
private fun UserProfileStat(value: Int, title: String, onClick: () -> Unit = {}) {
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
