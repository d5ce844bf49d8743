/*
 * Renders the body of the home screen by choosing the feed, chats or profile screen from an
 * integer tab index. Each screen gets fields read from one AppUiState snapshot, plus callbacks
 * that are mostly passed through unchanged from the constructor. A few callbacks are wrapped
 * locally: some set a MutableState flag or value, some first trigger a load and then set a flag,
 * and the post-edit callback is adapted to a shorter signature. The MutableState holders belong to
 * the caller. This class only writes to them or passes them on, so whatever reacts to those writes
 * lives outside this file.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.AppUiState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the tab index, the state snapshot, every action callback and the caller's mutable
 * holders, so that the whole content can be called as one composable. The holders createOpen,
 * notificationsOpen, discoverOpen, newMessageOpen, storyUsername, createStoryFromChats and
 * settingsOpen are only assigned here. The holders focusMessage and notificationError, together
 * with miniScope and context, are only handed to OpenNotificationLauncher.
 */
internal class HomeScreenBaseContentLambda(
    private val tab: Int,
    private val state: AppUiState,
    private val onLoadFeedPage: (Boolean) -> Unit,
    private val onRefreshFeed: (String) -> Unit,
    private val onLike: (Long) -> Unit,
    private val onOpenComments: (Long) -> Unit,
    private val onOpenProfile: (String) -> Unit,
    private val onLoadNotifications: (Boolean) -> Unit,
    private val onEditPost: (Long, String, () -> Unit) -> Unit,
    private val onPostStatus: (Long, String) -> Unit,
    private val onDeletePost: (Long) -> Unit,
    private val onDismissFeedPost: (Long) -> Unit,
    private val onUnfollowFromFeed: (String) -> Unit,
    private val onToggleBookmark: (Long) -> Unit,
    private val onReactPost: (Long, String) -> Unit,
    private val onReactStory: (Long, String) -> Unit,
    private val onCreateStory: (content: String, mediaUri: Uri?, mediaType: String, visibility: String, expiresHours: Int) -> Unit,
    private val onReplyStory: (Long, String, String) -> Unit,
    private val onShareStoryToChat: (Long, Long) -> Unit,
    private val onToggleStoryNotifications: (String) -> Unit,
    private val onToggleStoryHidden: (String) -> Unit,
    private val onReportStory: (Long) -> Unit,
    private val onMarkStoryViewed: (Long) -> Unit,
    private val onEditStory: (Long, String, String, String, Int) -> Unit,
    private val onDeleteStory: (Long) -> Unit,
    private val onArchiveStory: (Long) -> Unit,
    private val onLoadStoryViewers: (Long) -> Unit,
    private val onOpenChat: (ChatDto) -> Unit,
    private val onOpenChatByUsername: (String) -> Unit,
    private val onSearchUsers: (String) -> Unit,
    private val onClearSearch: () -> Unit,
    private val onRefreshMainSurfaces: () -> Unit,
    private val onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    private val onUpdateProfile: (String, String, String, () -> Unit) -> Unit,
    private val onUploadAvatar: (Uri) -> Unit,
    private val onLoadCallSettings: () -> Unit,
    private val onOpenAlbum: (AlbumDto) -> Unit,
    private val onCreateAlbum: (String, String) -> Unit,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val onOpenSocialList: (String, String) -> Unit,
    private val onUpdateStatusText: (String) -> Unit,
    private val createOpen: MutableState<Boolean>,
    private val notificationsOpen: MutableState<Boolean>,
    private val discoverOpen: MutableState<Boolean>,
    private val newMessageOpen: MutableState<Boolean>,
    private val miniScope: CoroutineScope,
    private val context: Context,
    private val focusMessage: MutableState<MessageDto?>,
    private val notificationError: MutableState<String?>,
    private val storyUsername: MutableState<String?>,
    private val createStoryFromChats: MutableState<Boolean>,
    private val settingsOpen: MutableState<Boolean>,
) {
    // Declared as an operator so that an instance can be called like a function inside a
    // composition. Every field it shows comes from the AppUiState given to the constructor, so
    // newer values appear only when a new instance is built with a newer state.
    @Composable
    operator fun invoke() {
        // The when has no else branch, so any tab value other than 0, 1 or 2 composes nothing and
        // leaves the content empty.
        when (tab) {
            // For pull-to-refresh, the current state.feedScope is reused, so a refresh stays in
            // the scope already shown. A scope change instead passes the new scope string straight
            // to onRefreshFeed. The notifications action calls onLoadNotifications(true) before it
            // sets notificationsOpen, so loading starts in the same click. The three-argument
            // onEditPost is adapted to two arguments by passing an empty completion. For example,
            // editing post 42 to "hi" calls onEditPost(42, "hi", {}), so the feed is never told
            // when the edit finishes.
            0 -> FeedScreen(
                posts = state.feed,
                stories = state.stories,
                chats = state.chats,
                scope = state.feedScope,
                loading = state.refreshing,
                unread = state.unreadNotifications,
                hasMore = state.feedHasMore,
                hasPrevious = state.feedHasPrevious,
                paging = state.feedPaging,
                pageError = state.feedPageError,
                onLoadMore = onLoadFeedPage,
                onScope = onRefreshFeed,
                onRefresh = { onRefreshFeed(state.feedScope) },
                onLike = onLike,
                onComments = onOpenComments,
                onProfile = onOpenProfile,
                onCreate = { createOpen.value = true },
                onNotifications = {
                    onLoadNotifications(true)
                    notificationsOpen.value = true
                },
                onDiscover = { discoverOpen.value = true },
                onEditPost = { postId, body -> onEditPost(postId, body) {} },
                onRePost = onPostStatus,
                onDeletePost = onDeletePost,
                onDismiss = onDismissFeedPost,
                onUnfollowUser = onUnfollowFromFeed,
                onToggleBookmark = onToggleBookmark,
                onReact = onReactPost,
                onReactStory = onReactStory,
                onCreateStory = onCreateStory,
                onReplyStory = onReplyStory,
                onShareStoryToChat = onShareStoryToChat,
                onToggleStoryNotifications = onToggleStoryNotifications,
                onToggleStoryHidden = onToggleStoryHidden,
                onReportStory = onReportStory,
                onStoryViewed = onMarkStoryViewed,
                onEditStory = onEditStory,
                onDeleteStory = onDeleteStory,
                onArchiveStory = onArchiveStory,
                storyViewers = state.storyViewersByStoryId,
                storyViewersLoadingFor = state.storyViewersLoadingFor,
                onLoadStoryViewers = onLoadStoryViewers
            )
            // The spinner also follows the profile refresh, because onRefreshMainSurfaces serves
            // both tabs. A new OpenNotificationLauncher is created on every recomposition.
            1 -> ChatsScreen(
                chats = state.chats,
                search = state.searchResults,
                activities = state.chatActivities,
                meId = state.me?.id,
                onOpen = onOpenChat,
                onNewByUsername = onOpenChatByUsername,
                onSearch = onSearchUsers,
                onClearSearch = onClearSearch,
                onNewMessage = { newMessageOpen.value = true },
                onHideStory = onToggleStoryHidden,
                activityUsers = state.chatActivityUsers,
                notifications = state.notifications,
                onOpenNotification = OpenNotificationLauncher(
                    miniScope,
                    context,
                    state,
                    onOpenChat,
                    onLoadNotifications,
                    focusMessage,
                    notificationError
                ),
                stories = state.stories,
                onOpenStory = { storyUsername.value = it },
                onCreateStory = { createStoryFromChats.value = true },
                onRefresh = onRefreshMainSurfaces,
                refreshing = state.chatsRefreshing || state.profileRefreshing,
                onManageChat = onManageChat
            )
            // The settings action calls onLoadCallSettings before it sets settingsOpen, so the
            // load is requested in the same click that opens settings. The refreshing flag here
            // follows only state.profileRefreshing, while the chats tab combines it with
            // chatsRefreshing. Both tabs trigger the same onRefreshMainSurfaces. Post editing uses
            // the same empty-completion adapter as the feed tab, so this screen also gets no
            // signal when an edit completes.
            2 -> ProfileScreen(
                me = state.me,
                busy = state.busy,
                posts = state.myPosts,
                albums = state.myAlbums,
                onSaveProfile = onUpdateProfile,
                onUploadAvatar = onUploadAvatar,
                onSettings = {
                    onLoadCallSettings()
                    settingsOpen.value = true
                },
                onOpenAlbum = onOpenAlbum,
                onCreateAlbum = onCreateAlbum,
                onLike = onLike,
                onComments = onOpenComments,
                onEditPost = { postId, body -> onEditPost(postId, body) {} },
                onRePost = onPostStatus,
                onDeletePost = onDeletePost,
                onOpenMedia = onOpenMedia,
                onOpenSocialList = onOpenSocialList,
                onSetStatus = onUpdateStatusText,
                refreshing = state.profileRefreshing,
                onRefresh = onRefreshMainSurfaces
            )
        }
    }
}
