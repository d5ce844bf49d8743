package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.ralronia.app.AppUiState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.CoroutineScope

/**
 * The home tabs cross-fade over 170 ms.
 */
internal val mainTabsTransition: AnimatedContentTransitionScope<Int>.() -> ContentTransform = {
    fadeIn(tween(durationMillis = 170)) togetherWith fadeOut(tween(durationMillis = 170))
}

/**
 * One tab inside HomeScreenBaseContent's AnimatedContent: targetTab is the tab this content draws,
 * with its saved state kept apart from the other tabs by HomeScreenTabContent.
 */
@Composable
internal fun AnimatedContentScope.MainTabsContent(
    tabStates: SaveableStateHolder,
    state: AppUiState,
    onLoadFeedPage: (Boolean) -> Unit,
    onRefreshFeed: (String) -> Unit,
    onLike: (Long) -> Unit,
    onOpenComments: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
    onLoadNotifications: (Boolean) -> Unit,
    onEditPost: (Long, String, () -> Unit) -> Unit,
    onPostStatus: (Long, String) -> Unit,
    onDeletePost: (Long) -> Unit,
    onDismissFeedPost: (Long) -> Unit,
    onUnfollowFromFeed: (String) -> Unit,
    onToggleBookmark: (Long) -> Unit,
    onReactPost: (Long, String) -> Unit,
    onReactStory: (Long, String) -> Unit,
    onCreateStory: (String, Uri, String, String, Int) -> Unit,
    onReplyStory: (Long, String, String) -> Unit,
    onShareStoryToChat: (Long, Long) -> Unit,
    onToggleStoryNotifications: (String) -> Unit,
    onToggleStoryHidden: (String) -> Unit,
    onReportStory: (Long) -> Unit,
    onMarkStoryViewed: (Long) -> Unit,
    onEditStory: (Long, String, String, String, Int) -> Unit,
    onDeleteStory: (Long) -> Unit,
    onArchiveStory: (Long) -> Unit,
    onLoadStoryViewers: (Long) -> Unit,
    onOpenChat: (ChatDto) -> Unit,
    onOpenChatByUsername: (String) -> Unit,
    onSearchUsers: (String) -> Unit,
    onClearSearch: () -> Unit,
    onRefreshMainSurfaces: () -> Unit,
    onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    onUpdateProfile: (String, String, String, () -> Unit) -> Unit,
    onUploadAvatar: (Uri) -> Unit,
    onLoadCallSettings: () -> Unit,
    onOpenAlbum: (AlbumDto) -> Unit,
    onCreateAlbum: (String, String) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onOpenSocialList: (String, String) -> Unit,
    onUpdateStatusText: (String) -> Unit,
    createOpenState: MutableState<Boolean>,
    notificationsOpenState: MutableState<Boolean>,
    discoverOpenState: MutableState<Boolean>,
    newMessageOpenState: MutableState<Boolean>,
    miniScope: CoroutineScope,
    context: Context,
    focusMessageState: MutableState<MessageDto?>,
    notificationErrorState: MutableState<String?>,
    storyUsernameState: MutableState<String?>,
    createStoryFromChatsState: MutableState<Boolean>,
    settingsOpenState: MutableState<Boolean>,
    targetTab: Int,
) {
    HomeScreenTabContent(
        tabStates,
        state,
        onLoadFeedPage,
        onRefreshFeed,
        onLike,
        onOpenComments,
        onOpenProfile,
        onLoadNotifications,
        onEditPost,
        onPostStatus,
        onDeletePost,
        onDismissFeedPost,
        onUnfollowFromFeed,
        onToggleBookmark,
        onReactPost,
        onReactStory,
        onCreateStory,
        onReplyStory,
        onShareStoryToChat,
        onToggleStoryNotifications,
        onToggleStoryHidden,
        onReportStory,
        onMarkStoryViewed,
        onEditStory,
        onDeleteStory,
        onArchiveStory,
        onLoadStoryViewers,
        onOpenChat,
        onOpenChatByUsername,
        onSearchUsers,
        onClearSearch,
        onRefreshMainSurfaces,
        onManageChat,
        onUpdateProfile,
        onUploadAvatar,
        onLoadCallSettings,
        onOpenAlbum,
        onCreateAlbum,
        onOpenMedia,
        onOpenSocialList,
        onUpdateStatusText,
        createOpenState,
        notificationsOpenState,
        discoverOpenState,
        newMessageOpenState,
        miniScope,
        context,
        focusMessageState,
        notificationErrorState,
        storyUsernameState,
        createStoryFromChatsState,
        settingsOpenState,
    )(this, targetTab)
}

/**
 * The body of tab 0 (feed), 1 (chats) or 2 (profile). The tab screens join here through
 * HomeScreenBaseContentLambda(tab, state, …)(), which holds their calls and waits in src/pending
 * until FeedScreen, ChatsScreen and ProfileScreen exist; until then the tab body is empty.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun HomeScreenTabBody(
    tab: Int,
    state: AppUiState,
    onLoadFeedPage: (Boolean) -> Unit,
    onRefreshFeed: (String) -> Unit,
    onLike: (Long) -> Unit,
    onOpenComments: (Long) -> Unit,
    onOpenProfile: (String) -> Unit,
    onLoadNotifications: (Boolean) -> Unit,
    onEditPost: (Long, String, () -> Unit) -> Unit,
    onPostStatus: (Long, String) -> Unit,
    onDeletePost: (Long) -> Unit,
    onDismissFeedPost: (Long) -> Unit,
    onUnfollowFromFeed: (String) -> Unit,
    onToggleBookmark: (Long) -> Unit,
    onReactPost: (Long, String) -> Unit,
    onReactStory: (Long, String) -> Unit,
    onCreateStory: (String, Uri, String, String, Int) -> Unit,
    onReplyStory: (Long, String, String) -> Unit,
    onShareStoryToChat: (Long, Long) -> Unit,
    onToggleStoryNotifications: (String) -> Unit,
    onToggleStoryHidden: (String) -> Unit,
    onReportStory: (Long) -> Unit,
    onMarkStoryViewed: (Long) -> Unit,
    onEditStory: (Long, String, String, String, Int) -> Unit,
    onDeleteStory: (Long) -> Unit,
    onArchiveStory: (Long) -> Unit,
    onLoadStoryViewers: (Long) -> Unit,
    onOpenChat: (ChatDto) -> Unit,
    onOpenChatByUsername: (String) -> Unit,
    onSearchUsers: (String) -> Unit,
    onClearSearch: () -> Unit,
    onRefreshMainSurfaces: () -> Unit,
    onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    onUpdateProfile: (String, String, String, () -> Unit) -> Unit,
    onUploadAvatar: (Uri) -> Unit,
    onLoadCallSettings: () -> Unit,
    onOpenAlbum: (AlbumDto) -> Unit,
    onCreateAlbum: (String, String) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onOpenSocialList: (String, String) -> Unit,
    onUpdateStatusText: (String) -> Unit,
    createOpenState: MutableState<Boolean>,
    notificationsOpenState: MutableState<Boolean>,
    discoverOpenState: MutableState<Boolean>,
    newMessageOpenState: MutableState<Boolean>,
    miniScope: CoroutineScope,
    context: Context,
    focusMessageState: MutableState<MessageDto?>,
    notificationErrorState: MutableState<String?>,
    storyUsernameState: MutableState<String?>,
    createStoryFromChatsState: MutableState<Boolean>,
    settingsOpenState: MutableState<Boolean>,
) {
}
