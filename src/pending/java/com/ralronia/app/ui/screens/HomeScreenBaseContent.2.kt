/*
 * Draws the home screen as a Scaffold with a bottom bar and a body that crossfades between four
 * tabs, chosen by the shared selected index. Data comes from AppUiState, and user actions go
 * through the caller's callbacks. Some callbacks are passed straight to the tab composables.
 * Others are wrapped so that they also write MutableState flags and fields the caller owns, such
 * as notificationsOpen, newMessageOpen, settingsOpen, discoverOpen, storyUsername and
 * createStoryFromChats. Tabs change tabs by writing selected.intValue, which the bottom bar and
 * the Crossfade both read, so every switch is a single state write followed by recomposition.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import com.ralronia.app.AppUiState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps every callback and state holder as a constructor field, so invoke needs only a Modifier.
 * The MutableState and MutableIntState fields are shared with the caller, so a write made here is
 * seen wherever the caller reads them.
 */
private class HomeScreenBaseContent(
    private val snackbarHost: @Composable () -> Unit,
    private val totalUnreadMessages: Int,
    private val selected: androidx.compose.runtime.MutableIntState,
    private val state: AppUiState,
    private val tabStates: SaveableStateHolder,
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
    private val onCreateStory: (String, Uri, String, String, Int) -> Unit,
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
    private val miniScope: kotlinx.coroutines.CoroutineScope,
    private val context: Context,
    private val focusMessage: MutableState<MessageDto?>,
    private val notificationError: MutableState<String?>,
    private val storyUsername: MutableState<String>,
    private val createStoryFromChats: MutableState<Boolean>,
    private val settingsOpen: MutableState<Boolean>,
) {
    // Declared as a composable operator, so an instance is called like a composable function.
    // baseModifier goes to the Scaffold, and the inner padding the Scaffold reports keeps tab
    // content clear of the bottom bar.
    @Composable
    operator fun invoke(baseModifier: Modifier) {
        // The bottom bar gets the unread total and the selected state itself rather than its
        // current value, so the bar can both show the active tab and change it.
        Scaffold(
            modifier = baseModifier,
            bottomBar = { BaseContentBottomBar(totalUnreadMessages, selected) },
            snackbarHost = snackbarHost,
        ) { innerPadding ->
            val contentModifier = Modifier.padding(innerPadding).fillMaxSize()
            // Animates between tabs by the selected index. A new value fades the old tab out over
            // 170 ms while the new one fades in, and both are composed during the fade. Each tab
            // sits inside tabStates.SaveableStateProvider under the key "tab_" plus its index, for
            // example "tab_1" for chats. Because of this, rememberSaveable state inside a tab is
            // kept while another tab shows and is restored when its key returns.
            Crossfade(
                targetState = selected.intValue,
                animationSpec = tween(durationMillis = 170),
                label = "tabContent",
                modifier = contentModifier,
            ) { tab ->
                tabStates.SaveableStateProvider("tab_$tab") {
                    // Index 0 is feed, 1 is chats, 2 is profile and 3 is discover. Any other value
                    // matches no branch and leaves the body empty.
                    when (tab) {
                        // Refresh calls onRefreshFeed with an empty string, then
                        // onLoadNotifications(true). Seeing notifications sets notificationsOpen
                        // to true and then loads notifications. Tapping a user story stores that
                        // username in storyUsername, the all-stories action sets
                        // createStoryFromChats to true, and the more action sets settingsOpen.
                        0 -> {
                            FeedTab(
                                state = state,
                                onLoadMore = onLoadFeedPage,
                                onRefresh = {
                                    onRefreshFeed("")
                                    onLoadNotifications(true)
                                },
                                onLike = onLike,
                                onOpenComments = onOpenComments,
                                onOpenProfile = onOpenProfile,
                                onSeeNotifications = { notificationsOpen.value = true; onLoadNotifications(true) },
                                onEditPost = onEditPost,
                                onPostStatus = onPostStatus,
                                onDeletePost = onDeletePost,
                                onDismissFeedPost = onDismissFeedPost,
                                onUnfollowFromFeed = onUnfollowFromFeed,
                                onToggleBookmark = onToggleBookmark,
                                onReactPost = onReactPost,
                                onReactStory = onReactStory,
                                onCreateStory = onCreateStory,
                                onReplyStory = onReplyStory,
                                onShareStoryToChat = onShareStoryToChat,
                                onToggleStoryNotifications = onToggleStoryNotifications,
                                onToggleStoryHidden = onToggleStoryHidden,
                                onReportStory = onReportStory,
                                onMarkStoryViewed = onMarkStoryViewed,
                                onEditStory = onEditStory,
                                onDeleteStory = onDeleteStory,
                                onArchiveStory = onArchiveStory,
                                onLoadStoryViewers = onLoadStoryViewers,
                                onOpenUserStory = { storyUsername.value = it },
                                onOpenAllStories = { createStoryFromChats.value = true },
                                onMoreClick = { settingsOpen.value = true },
                            )
                        }
                        // Opening notifications matches the feed tab: set the flag, then load with
                        // true. Opening a new message sets newMessageOpen and then runs
                        // onSearchUsers with an empty query. onOpenFeed writes index 0 and
                        // onOpenFind writes index 3, so the Crossfade switches to feed or discover
                        // on the next recomposition.
                        1 -> {
                            ChatsTab(
                                state = state,
                                onOpenProfile = onOpenProfile,
                                onOpenNotifications = {
                                    notificationsOpen.value = true
                                    onLoadNotifications(true)
                                },
                                onOpenChat = onOpenChat,
                                onOpenNewMessage = {
                                    newMessageOpen.value = true
                                    onSearchUsers("")
                                },
                                onOpenStory = { storyUsername.value = it },
                                onCreateStory = { createStoryFromChats.value = true },
                                onOpenFeed = { selected.intValue = 0 },
                                onOpenFind = { selected.intValue = 3 },
                                onSearchUsers = onSearchUsers,
                                onClearSearchResults = onClearSearch,
                            )
                        }
                        // onOpenStory always stores the literal "me" in storyUsername. The media
                        // editor builds a local MediaUploadResponse before calling onOpenMedia: id
                        // 0, filename "local", path taken from uri.toString(), sizeBytes 0 and the
                        // current time. The mime type is "video/mp4" when isVideo is true and
                        // "image/jpeg" otherwise, and isVideo is also passed on. onViewAllPosts
                        // writes 2, this tab's own index, and then calls onRefreshMainSurfaces.
                        2 -> {
                            ProfileTab(
                                uiState = state,
                                onUpdateProfile = onUpdateProfile,
                                onUploadAvatar = onUploadAvatar,
                                onLoadCallSettings = onLoadCallSettings,
                                onOpenProfile = onOpenProfile,
                                onOpenAlbum = onOpenAlbum,
                                onCreateAlbum = onCreateAlbum,
                                onOpenStory = { storyUsername.value = "me" },
                                onOpenMediaEditor = { uri, isVideo -> onOpenMedia(MediaUploadResponse(id = 0, filename = "local", path = uri.toString(), mime = if (isVideo) "video/mp4" else "image/jpeg", sizeBytes = 0, createdAtEpochMs = System.currentTimeMillis()), isVideo) },
                                onViewAllPosts = {
                                    selected.intValue = 2
                                    onRefreshMainSurfaces()
                                },
                                onOpenSettings = {
                                    settingsOpen.value = true
                                },
                                onOpenSocialList = onOpenSocialList,
                            )
                        }
                        // Discover gets only the UI state and a single action, which sets
                        // discoverOpen to true.
                        3 -> {
                            DiscoverTab(
                                state = state,
                                onOpenPeople = { discoverOpen.value = true },
                            )
                        }
                    }
                }
            }
        }
    }
}
