/*
 * Supplies the main content of the home screen as a composable object that takes the padding its
 * host provides, for example from a scaffold. The constructor gathers the app state, the selected
 * tab index, a SaveableStateHolder, several dozen event callbacks and several MutableState flags,
 * and keeps them for later. When it is invoked, it pads a Box and uses AnimatedContent to animate
 * between tabs. Each tab's body comes from MainTabsContent, which gets every stored value
 * unchanged along with the tab index that AnimatedContent is showing. Nothing here changes state;
 * it only chooses the target tab and passes the rest on.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralronia.app.AppUiState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import kotlinx.coroutines.CoroutineScope

internal class HomeScreenBaseContent(
    private val state: AppUiState,
    private val selected: MutableIntState,
    private val tabStates: SaveableStateHolder,
    private val onLoadFeedPage: (reset: Boolean) -> Unit,
    private val onRefreshFeed: (statusText: String) -> Unit,
    private val onLike: (postId: Long) -> Unit,
    private val onOpenComments: (postId: Long) -> Unit,
    private val onOpenProfile: (userId: String) -> Unit,
    private val onLoadNotifications: (reset: Boolean) -> Unit,
    private val onEditPost: (postId: Long, value: String, onComplete: () -> Unit) -> Unit,
    private val onPostStatus: (postId: Long, value: String) -> Unit,
    private val onDeletePost: (postId: Long) -> Unit,
    private val onDismissFeedPost: (postId: Long) -> Unit,
    private val onUnfollowFromFeed: (username: String) -> Unit,
    private val onToggleBookmark: (postId: Long) -> Unit,
    private val onReactPost: (postId: Long, reaction: String) -> Unit,
    private val onReactStory: (storyId: Long, reaction: String) -> Unit,
    private val onCreateStory: (
        value: String,
        mediaUri: Uri?,
        durationLabel: String,
        storyType: String,
        musicTrackId: Int
    ) -> Unit,
    private val onReplyStory: (storyId: Long, value: String, quickKind: String) -> Unit,
    private val onShareStoryToChat: (storyId: Long, userId: Long) -> Unit,
    private val onToggleStoryNotifications: (userId: String) -> Unit,
    private val onToggleStoryHidden: (userId: String) -> Unit,
    private val onReportStory: (storyId: Long) -> Unit,
    private val onMarkStoryViewed: (storyId: Long) -> Unit,
    private val onEditStory: (storyId: Long, caption: String, kind: String, label: String, musicTrackId: Int) -> Unit,
    private val onDeleteStory: (storyId: Long) -> Unit,
    private val onArchiveStory: (storyId: Long) -> Unit,
    private val onLoadStoryViewers: (storyId: Long) -> Unit,
    private val onOpenChat: (chat: ChatDto) -> Unit,
    private val onOpenChatByUsername: (username: String) -> Unit,
    private val onSearchUsers: (query: String) -> Unit,
    private val onClearSearch: () -> Unit,
    private val onRefreshMainSurfaces: () -> Unit,
    private val onManageChat: (chatId: Long, isGroup: Boolean, onDone: (Boolean) -> Unit) -> Unit,
    private val onUpdateProfile: (displayName: String, username: String, bio: String, onDone: () -> Unit) -> Unit,
    private val onUploadAvatar: (uri: Uri) -> Unit,
    private val onLoadCallSettings: () -> Unit,
    private val onOpenAlbum: (album: AlbumDto) -> Unit,
    private val onCreateAlbum: (name: String, description: String) -> Unit,
    private val onOpenMedia: (item: MediaUploadResponse, audioOnly: Boolean) -> Unit,
    private val onOpenSocialList: (type: String, userId: String) -> Unit,
    private val onUpdateStatusText: (value: String) -> Unit,
    private val createOpenState: MutableState<Boolean>,
    private val notificationsOpenState: MutableState<Boolean>,
    private val discoverOpenState: MutableState<Boolean>,
    private val newMessageOpenState: MutableState<Boolean>,
    private val miniScope: CoroutineScope,
    private val context: Context,
    private val focusMessageState: MutableState<MessageDto?>,
    private val notificationErrorState: MutableState<String?>,
    private val storyUsernameState: MutableState<String?>,
    private val createStoryFromChatsState: MutableState<Boolean>,
    private val settingsOpenState: MutableState<Boolean>,
) : @Composable ((PaddingValues) -> Unit) {
    // Reads selected.intValue, a snapshot state, during composition. A change of tab therefore
    // recomposes this function and starts an animated transition to the new target. It also reads
    // state.activeChat each time it runs, and a new target starts a transition the same way.
    @Composable
    override fun invoke(padding: PaddingValues) {
      val currentInnerPadding = padding
      // The padding is applied once to the outer Box, so every tab and every transition frame
      // shares the same insets. TopStart aligns the animated content with the top left of the
      // padded area.
      Box(modifier = Modifier.padding(currentInnerPadding), contentAlignment = Alignment.TopStart) {
        // The target is forced to 1 while a chat is active, whatever tab is selected. For example,
        // with selected at 3 and activeChat set, the target becomes 1 and the content animates to
        // tab 1. Once activeChat goes back to null the target returns to 3, unless selected has
        // changed in the meantime. While a transition runs, AnimatedContent composes both the
        // outgoing and the incoming content, each with its own targetTab. MainTabsContent must
        // therefore render from targetTab and not from selected. The "mainTabs" label only names
        // the transition in tooling.
        AnimatedContent(
          targetState = if (state.activeChat != null) 1 else selected.intValue,
          transitionSpec = mainTabsTransition,
          label = "mainTabs"
        ) { targetTab ->
          MainTabsContent(
            tabStates = tabStates,
            state = state,
            onLoadFeedPage = onLoadFeedPage,
            onRefreshFeed = onRefreshFeed,
            onLike = onLike,
            onOpenComments = onOpenComments,
            onOpenProfile = onOpenProfile,
            onLoadNotifications = onLoadNotifications,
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
            onOpenChat = onOpenChat,
            onOpenChatByUsername = onOpenChatByUsername,
            onSearchUsers = onSearchUsers,
            onClearSearch = onClearSearch,
            onRefreshMainSurfaces = onRefreshMainSurfaces,
            onManageChat = onManageChat,
            onUpdateProfile = onUpdateProfile,
            onUploadAvatar = onUploadAvatar,
            onLoadCallSettings = onLoadCallSettings,
            onOpenAlbum = onOpenAlbum,
            onCreateAlbum = onCreateAlbum,
            onOpenMedia = onOpenMedia,
            onOpenSocialList = onOpenSocialList,
            onUpdateStatusText = onUpdateStatusText,
            createOpenState = createOpenState,
            notificationsOpenState = notificationsOpenState,
            discoverOpenState = discoverOpenState,
            newMessageOpenState = newMessageOpenState,
            miniScope = miniScope,
            context = context,
            focusMessageState = focusMessageState,
            notificationErrorState = notificationErrorState,
            storyUsernameState = storyUsernameState,
            createStoryFromChatsState = createStoryFromChatsState,
            settingsOpenState = settingsOpenState,
            targetTab = targetTab
          )
        }
      }
    }
}
