/*
 * Wraps the home screen's tab rendering in an object that is itself a composable function of an
 * AnimatedContent scope and a tab index, so it can be passed wherever such a lambda is expected.
 * The constructor captures the UI state, the feed, story, chat, profile and media callbacks,
 * several MutableState flags for open panels and pending targets, a coroutine scope and an Android
 * Context. When invoked, it opens a saved-state slot for the given tab and composes
 * HomeScreenTabBody inside it with the tab and all captured values. User actions in the body go
 * straight to the captured callbacks, with no logic in between.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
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
 * The content of one AnimatedContent target: it takes the AnimatedContent scope and the tab index
 * as the target state (MainTabsContent calls it with them). Every callback and state is held here
 * only to be handed on unchanged to HomeScreenTabBody.
 */
internal class HomeScreenTabContent(
    private val tabStates: SaveableStateHolder,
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
    private val onCreateStory: (String, Uri?, String, String, Int) -> Unit,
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
    private val settingsOpenState: MutableState<Boolean>
) : @Composable (AnimatedContentScope, Int) -> Unit {
    // Each call composes one tab, and the tab index picks both the saved-state key and what
    // HomeScreenTabBody shows. The AppUiState and callbacks are constructor vals, so the body sees
    // the state captured when this object was built. Newer state reaches the body only when the
    // caller builds a new instance with it.
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, tab: Int) {
        // Saved UI state is kept per tab, keyed by the tab index.
        (tabStates).SaveableStateProvider(tab) {
            // The arguments are positional and must follow HomeScreenTabBody's parameter order
            // exactly. Many neighbours share a type: onLike, onOpenComments and onDeleteStory are
            // all (Long) -> Unit, and the panel flags are all MutableState<Boolean>. A swap would
            // still compile but would wire the wrong action. The MutableState objects are the same
            // instances the caller holds. When the body sets createOpenState.value to true, for
            // example, any reader of that state sees the change.
            HomeScreenTabBody(
                tab,
                (state),
                (onLoadFeedPage),
                (onRefreshFeed),
                (onLike),
                (onOpenComments),
                (onOpenProfile),
                (onLoadNotifications),
                (onEditPost),
                (onPostStatus),
                (onDeletePost),
                (onDismissFeedPost),
                (onUnfollowFromFeed),
                (onToggleBookmark),
                (onReactPost),
                (onReactStory),
                (onCreateStory),
                (onReplyStory),
                (onShareStoryToChat),
                (onToggleStoryNotifications),
                (onToggleStoryHidden),
                (onReportStory),
                (onMarkStoryViewed),
                (onEditStory),
                (onDeleteStory),
                (onArchiveStory),
                (onLoadStoryViewers),
                (onOpenChat),
                (onOpenChatByUsername),
                (onSearchUsers),
                (onClearSearch),
                (onRefreshMainSurfaces),
                (onManageChat),
                (onUpdateProfile),
                (onUploadAvatar),
                (onLoadCallSettings),
                (onOpenAlbum),
                (onCreateAlbum),
                (onOpenMedia),
                (onOpenSocialList),
                (onUpdateStatusText),
                (createOpenState),
                (notificationsOpenState),
                (discoverOpenState),
                (newMessageOpenState),
                (miniScope),
                (context),
                (focusMessageState),
                (notificationErrorState),
                (storyUsernameState),
                (createStoryFromChatsState),
                (settingsOpenState),
            )
        }
    }
}
