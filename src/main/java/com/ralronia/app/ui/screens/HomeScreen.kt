/*
 * Builds the signed-in screen as one full-size Box: a Scaffold holds the tab area and a bottom bar
 * showing the summed unread count, and a fixed run of full-screen overlays follows it. Each
 * overlay is shown by one of two kinds of switch. Some are nullable or boolean fields of
 * AppUiState, which change only when the caller's state changes. Others are MutableState values
 * remembered here and handed, with the callbacks, to helper objects and to the tab and chat
 * content. Several of these values, such as selected, focusMessage, storyUsername and
 * notificationError, go to more than one overlay, so those overlays share one copy. Most callbacks
 * pass straight through; a few are wrapped to fill in an argument or to close one overlay before
 * another opens.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.ralronia.app.AppUiState
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import java.io.File

/**
 * The signed-in shell: the feed, chats and profile tabs under LynxBottomBar (the chats tab shows
 * the unread message count), and the screens that open over them. What is open comes from
 * AppUiState (comments, album, media, a viewed profile, the social list, a linked story, a channel,
 * a call, the open chat) or from the flags kept here (create post, notifications, discover, new
 * message, settings, a story to view or compose, community create and management). Every
 * callback goes to the view model through homeContent.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun HomeScreen(
    state: AppUiState,
    snackbarHost: @Composable () -> Unit,
    // feed and posts
    onLoadFeedPage: (Boolean) -> Unit,
    onRefreshFeed: (String) -> Unit,
    onLike: (Long) -> Unit,
    onReactPost: (Long, String) -> Unit,
    onToggleBookmark: (Long) -> Unit,
    onCreatePost: (String, List<Uri>, () -> Unit) -> Unit,
    onEditPost: (Long, String, () -> Unit) -> Unit,
    onPostStatus: (Long, String) -> Unit,
    onDeletePost: (Long) -> Unit,
    onDismissFeedPost: (Long) -> Unit,
    onUnfollowFromFeed: (String) -> Unit,
    onOpenComments: (Long) -> Unit,
    onCloseComments: () -> Unit,
    onAddComment: (String, Long?) -> Unit,
    onToggleCommentLike: (Long) -> Unit,
    onDeleteComment: (Long, (Boolean) -> Unit) -> Unit,
    onLoadNotifications: (Boolean) -> Unit,
    // stories
    onReactStory: (Long, String) -> Unit,
    onCreateStory: (String, Uri?, String, String, Int) -> Unit,
    onCreateTextStory: (String) -> Unit,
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
    onLoadStoryAlbums: () -> Unit,
    onCloseLinkedStory: () -> Unit,
    // chats and the open chat
    onOpenChat: (ChatDto) -> Unit,
    onCloseChat: () -> Unit,
    onOpenChatByUsername: (String) -> Unit,
    onSearchUsers: (String) -> Unit,
    onClearSearch: () -> Unit,
    onLoadContacts: () -> Unit,
    onRefreshMainSurfaces: () -> Unit,
    onManageChat: (Long, Boolean, (Boolean) -> Unit) -> Unit,
    onSendChatMessage: (String, Int?) -> Unit,
    onSendChatReply: (String, Long?, Int?) -> Unit,
    onRetryChatMessage: (MessageDto) -> Unit,
    onChatTyping: (String) -> Unit,
    onVoiceRecording: (Boolean) -> Unit,
    onSendVoiceMessage: (File, Int, Int?) -> Unit,
    onSendVideoMessage: (File, Int, Int?) -> Unit,
    onSendChatMedia: (List<Uri>, String) -> Unit,
    onEditChatMessage: (Long, String) -> Unit,
    onReactChatMessage: (Long, String) -> Unit,
    onDeleteChatMessage: (Long, Boolean) -> Unit,
    onSetDisappearing: (Int) -> Unit,
    onLoadAroundMessage: (Long, (Boolean) -> Unit) -> Unit,
    onReadViewport: (List<Long>, Long?, (Boolean) -> Unit) -> Unit,
    onMessageFocusConsumed: () -> Unit,
    onApplyCommunityChat: (ChatDto) -> Unit,
    // profiles, albums and media
    onOpenProfile: (String) -> Unit,
    onCloseViewedProfile: () -> Unit,
    onRefreshViewedProfile: () -> Unit,
    onToggleViewedFollow: () -> Unit,
    onOpenSocialList: (String, String) -> Unit,
    onRefreshSocialList: () -> Unit,
    onCloseSocialList: () -> Unit,
    onUpdateProfile: (String, String, String, () -> Unit) -> Unit,
    onUploadAvatar: (Uri) -> Unit,
    onUpdateStatusText: (String) -> Unit,
    onCreateAlbum: (String, String) -> Unit,
    onOpenAlbum: (AlbumDto) -> Unit,
    onCloseAlbum: () -> Unit,
    onUpdateAlbum: (Long, String?, String?) -> Unit,
    onDeleteAlbum: (Long) -> Unit,
    onUploadPhoto: (Uri, Long?) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onCloseMedia: () -> Unit,
    onDeleteMedia: (Long) -> Unit,
    onToggleActiveMediaLike: () -> Unit,
    onAddActiveMediaComment: (String) -> Unit,
    onDeleteMediaComment: (Long, (Boolean) -> Unit) -> Unit,
    // discover and channels
    onGlobalSearch: (String) -> Unit,
    onLoadSavedPosts: () -> Unit,
    onLoadChannels: (String) -> Unit,
    onOpenChannel: (ChannelDto) -> Unit,
    onCloseChannel: () -> Unit,
    onToggleChannelSubscription: (Long) -> Unit,
    onCreateChannel: (String, String, String, Boolean) -> Unit,
    onCreateChannelPost: (Long, String) -> Unit,
    // settings
    onLoadCallSettings: () -> Unit,
    onUpdateCallPrivacy: (String) -> Unit,
    onAddCallException: (String) -> Unit,
    onRemoveCallException: (String) -> Unit,
    onSearchCallCandidates: (String) -> Unit,
    onUpdateLastSeenPrivacy: (String) -> Unit,
    onAddLastSeenException: (String) -> Unit,
    onRemoveLastSeenException: (String) -> Unit,
    onUpdateFollowersPrivacy: (String) -> Unit,
    onAddFollowersPrivacyException: (String) -> Unit,
    onRemoveFollowersPrivacyException: (String) -> Unit,
    onUpdateFollowingPrivacy: (String) -> Unit,
    onAddFollowingPrivacyException: (String) -> Unit,
    onRemoveFollowingPrivacyException: (String) -> Unit,
    onClearLocalCache: () -> Unit,
    onLoadAuthSessions: () -> Unit,
    onRevokeAuthSession: (String) -> Unit,
    onRevokeOtherAuthSessions: () -> Unit,
    onSetAuthDeviceTrusted: (String, Boolean) -> Unit,
    onChangePassword: (String, String, String, () -> Unit) -> Unit,
    // calls
    onStartCall: (ChatPeerDto, String) -> Unit,
    onCallPermissionsGranted: () -> Unit,
    onCallPermissionsDenied: () -> Unit,
    onDeclineIncomingCall: () -> Unit,
    onEndCall: () -> Unit,
    onToggleCallMute: () -> Unit,
    onToggleCallCamera: () -> Unit,
    onToggleCallSpeaker: () -> Unit,
    onSwitchCallCamera: () -> Unit,
    onBindCallRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onUnbindCallRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    onLogout: () -> Unit,
) {
    // One remembered instance goes to the bottom bar, the tab content, the profile chat action,
    // the notification handler and the community and new-message openers, so a tab switch made by
    // any of them shows in all the others.
    val selected = remember { HomeScreenSelectedState() }
    // Shared by the tab content and the chat overlay, so saveable state kept under a key survives
    // while that content is out of composition, such as a tab hidden behind the open chat.
    val tabStates = rememberSaveableStateHolder()
    // These switches use remember, not rememberSaveable, so they go back to closed or null
    // whenever this composition is recreated; only overlays driven by AppUiState come back on
    // their own.
    val createOpen = remember { mutableStateOf(false) }
    val notificationsOpen = remember { mutableStateOf(false) }
    val discoverOpen = remember { mutableStateOf(false) }
    val newMessageOpen = remember { mutableStateOf(false) }
    val settingsOpen = remember { mutableStateOf(false) }
    // A non-null username opens the story viewer on that user's group; it also wins over
    // state.linkedStory when the story groups are chosen below.
    val storyUsername = remember { mutableStateOf<String?>(null) }
    // True shows the story composer near the end of the Box; the story viewer's create action and
    // the tab content both receive it.
    val createStoryFromChats = remember { mutableStateOf(false) }
    // Null hides the community create screen. The code here writes "group", "broadcast" (from new
    // message) and "channel" (from discover), and "channel" is passed on as "broadcast".
    val communityCreateKind = remember { mutableStateOf<String?>(null) }
    // Given to the chat content, which can set it; a non-null chat shows the management screen,
    // whose close helper receives this same state.
    val communityManagement = remember { mutableStateOf<ChatDto?>(null) }
    // Passed to the tab content, the chat overlay, the notification handler and the search-result
    // opener, so a message picked in one place can be handed to the chat that shows it.
    val focusMessage = remember { mutableStateOf<MessageDto?>(null) }
    // A non-null text shows the alert dialog at the end of the Box; the tab content and the
    // notification handler both receive this state.
    val notificationError = remember { mutableStateOf<String?>(null) }
    // Coroutines started in this scope by the handlers and the call overlay are cancelled when
    // HomeScreen leaves composition.
    val miniScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Recomputed on every recomposition. Chats with unread counts 2, 0 and 5 give 7, and an empty
    // chat list gives 0.
    val totalUnreadMessages = state.chats.sumOf { it.unread_count }
    // The Box fills the screen and stacks its children, so every overlay below covers the whole
    // Scaffold, bottom bar included.
    Box(Modifier.fillMaxSize()) {
        // Only the tab content gets the Scaffold padding; the overlays sit outside the Scaffold
        // and take the full screen.
        Scaffold(
            bottomBar = { LynxBottomBarContent(totalUnreadMessages, selected).Content() },
            snackbarHost = snackbarHost,
        ) { padding ->
            // Called, not handed over: the class's composable invoke is not the function type's.
            HomeScreenBaseContent(
                state, selected, tabStates,
                onLoadFeedPage, onRefreshFeed, onLike, onOpenComments, onOpenProfile, onLoadNotifications,
                onEditPost, onPostStatus, onDeletePost, onDismissFeedPost, onUnfollowFromFeed, onToggleBookmark,
                onReactPost, onReactStory, onCreateStory, onReplyStory, onShareStoryToChat,
                onToggleStoryNotifications, onToggleStoryHidden, onReportStory, onMarkStoryViewed, onEditStory,
                onDeleteStory, onArchiveStory, onLoadStoryViewers, onOpenChat, onOpenChatByUsername,
                onSearchUsers, onClearSearch, onRefreshMainSurfaces, onManageChat, onUpdateProfile,
                onUploadAvatar, onLoadCallSettings, onOpenAlbum, onCreateAlbum, onOpenMedia, onOpenSocialList,
                onUpdateStatusText, createOpen, notificationsOpen, discoverOpen, newMessageOpen, miniScope,
                context, focusMessage, notificationError, storyUsername, createStoryFromChats, settingsOpen,
            )(padding)
        }
        // The screens over the tabs each join here, in this order (the later ones draw on top), with
        // the callbacks above; each overlay's own issue joins it at its line below.
        // the open chat (state.activeChat, HomeScreenChatContent)
        state.activeChat?.let { chat ->
            androidx.compose.material3.Surface(Modifier.fillMaxSize()) {
            // The chat overlay is built and then invoked. The plain text, voice and video sends
            // pass null as their trailing Int?. The timed reply lambda passes seconds through and
            // turns a reply id of 0 or less into null, so 0 replies to nothing and 42 keeps 42.
            // The refresh callback goes in twice, once wrapped in a lambda.
            HomeScreenChatContent(
                tabStates, state, chat, onCloseChat, { onSendChatMessage(it, null) }, onRetryChatMessage,
                onChatTyping, onVoiceRecording, { file, ms -> onSendVoiceMessage(file, ms, null) },
                { file, ms -> onSendVideoMessage(file, ms, null) }, onSendChatMedia,
                { text, replyTo -> onSendChatReply(text, replyTo, null) }, onEditChatMessage, onReactChatMessage,
                onDeleteChatMessage, onSetDisappearing, onOpenProfile, onLoadAroundMessage,
                { text, replyTo, seconds -> onSendChatReply(text, replyTo.takeIf { it > 0 }, seconds) },
                onSendVoiceMessage, onSendVideoMessage, onManageChat, { onRefreshMainSurfaces() }, onRefreshMainSurfaces,
                onReadViewport, focusMessage, onStartCall, communityManagement, onMessageFocusConsumed,
            )()
            }
        }

        // the viewed profile (state.viewedProfile)
        state.viewedProfile?.let { user ->
            Surface(Modifier.fillMaxSize()) {
                // The profile's chat button goes through HomeScreenProfileOpenChat, which gets the
                // profile close callback, the username chat opener and selected. The other actions
                // pass straight through.
                UserProfileScreen(
                    user, state.viewedProfilePosts, state.viewedAlbums, onCloseViewedProfile, onToggleViewedFollow,
                    HomeScreenProfileOpenChat(onCloseViewedProfile, onOpenChatByUsername, selected), onLike, onOpenComments,
                    onOpenProfile, onOpenAlbum, onOpenMedia, onOpenSocialList, onRefreshViewedProfile, state.viewedProfileRefreshing,
                )
            }
        }

        // the social list (state.socialListOpen)
        if (state.socialListOpen) SocialListScreen(
            state.socialListTitle, state.socialListLoading, state.socialListVisible, state.socialListUsers, onCloseSocialList,
            onRefreshSocialList, HomeScreenSocialListSelect(onCloseSocialList, onOpenProfile),
        )

        // an album (state.activeAlbum)
        state.activeAlbum?.let { album ->
            Surface(Modifier.fillMaxSize()) {
                // The owned flag is worked out on each recomposition by comparing
                // album.owner_user_id with state.me?.id. The upload helper is built with this
                // album, so an upload made here is tied to it.
                AlbumScreen(
                    album, state.albumItems, album.owner_user_id == state.me?.id, onCloseAlbum,
                    HomeScreenPhotoUploadLambda(onUploadPhoto, album), onDeleteMedia, onOpenMedia, onUpdateAlbum, onDeleteAlbum,
                )
            }
        }

        // a media item (state.activeMedia)
        state.activeMedia?.let { media ->
            Surface(Modifier.fillMaxSize()) {
                // The delete action removes the media by its id and then closes the viewer, in
                // that order. state.me?.id is passed as the viewer's user id and is null while
                // state.me is null.
                MediaViewerScreen(
                    media, state.mediaComments, state.activeMediaOwned, onCloseMedia, onToggleActiveMediaLike,
                    onAddActiveMediaComment, { onDeleteMedia(media.id); onCloseMedia() }, onOpenProfile, state.me?.id,
                    onDeleteMediaComment,
                )
            }
        }

        // comments (state.commentsPostId)
        val noticeCommentId = remember { mutableStateOf<Long?>(null) }
        // The sheet shows on the post id alone; state.commentsPost is passed as it is.
        // noticeCommentId is also handed to the notification handler below, which can set it to
        // focus one comment.
        if (state.commentsPostId != null) {
            // onDismiss clears noticeCommentId before it closes the sheet, so a later opening does
            // not focus the comment left from an earlier notice.
            CommentsSheet(
                post = state.commentsPost,
                comments = state.comments,
                onDismiss = {
                    noticeCommentId.value = null
                    onCloseComments()
                },
                onSend = onAddComment,
                onLike = onToggleCommentLike,
                onProfile = onOpenProfile,
                myUserId = state.me?.id,
                onDeleteComment = onDeleteComment,
                focusCommentId = noticeCommentId.value,
            )
        }

        // create post (createOpen)
        if (createOpen.value) {
            // onDismiss is remembered with createOpen as its key, so the same instance is kept
            // across recompositions. The publish wrapper is rebuilt each time and gets createOpen
            // too. The author name falls back to "Вы" when state.me is null.
            CreatePostSheet(
                busy = state.busy,
                onDismiss = remember(createOpen) { CloseCreateOpenAction(createOpen) },
                onPublish = OnCreatePostLambda(onCreatePost, createOpen),
                authorName = state.me?.display_name ?: "Вы",
                avatarUrl = state.me?.avatar_url.orEmpty(),
            )
        }

        // notifications (notificationsOpen)
        if (notificationsOpen.value) {
            // Pull to refresh calls onLoadNotifications(true). A tapped notice goes to
            // HomeScreenOpenNotice, which receives the scope, the context, the state, every switch
            // it may change (notificationsOpen, noticeCommentId, focusMessage, notificationError,
            // selected) and the openers for comments, media, social lists and chats.
            NotificationsScreen(
                items = state.notifications,
                refreshing = state.notificationsRefreshing,
                onRefresh = { onLoadNotifications(true) },
                onBack = remember(notificationsOpen) { HomeScreenCloseNotifications(notificationsOpen) },
                onProfile = onOpenProfile,
                onAction = HomeScreenOpenNotice(
                    miniScope, context, state, notificationError, onOpenComments, noticeCommentId,
                    notificationsOpen, onOpenMedia, onOpenSocialList, onOpenChat, focusMessage, selected,
                ),
            )
        }

        // discover (discoverOpen)
        if (discoverOpen.value) {
            // Most discover actions close discover as they act. Creating a channel sets
            // communityCreateKind to "channel", and opening a story sets storyUsername; both
            // overlays are drawn after discover, so they appear over the tabs once discover is
            // gone.
            DiscoverScreen(
                state, CloseDiscover(discoverOpen), onGlobalSearch, onLoadSavedPosts, onLoadChannels, onOpenChannel,
                onCreateChannel, { discoverOpen.value = false; communityCreateKind.value = "channel" },
                OpenChatAndRefresh(onOpenChat, onRefreshMainSurfaces, discoverOpen), OpenProfileAndCloseDiscover(onOpenProfile, discoverOpen),
                OpenMessageFromSearch(miniScope, context, state, onOpenChat, focusMessage, discoverOpen), onOpenComments,
                onToggleBookmark, { discoverOpen.value = false; storyUsername.value = it }, OpenPostMedia(onOpenMedia, discoverOpen),
            )
        }

        // a channel (state.activeChannel)
        if (state.activeChannel != null) ChannelScreen(state, onCloseChannel, onToggleChannelSubscription, onCreateChannelPost)

        // new message (newMessageOpen)
        if (newMessageOpen.value) {
            // Opening a user closes this screen, selects tab 1 and then opens the chat by
            // username, in that order. The group and broadcast buttons set only the create kind
            // and leave this screen open, and the create screen is drawn after it.
            NewMessageScreen(
                contacts = state.contacts,
                searchResults = state.searchResults,
                onLoadContacts = onLoadContacts,
                onSearch = onSearchUsers,
                onClearSearch = onClearSearch,
                onOpenUser = { username ->
                    setNewMessageOpen(newMessageOpen, false)
                    setSelectedTab(selected, 1)
                    onOpenChatByUsername(username)
                },
                onCreateGroup = { setCommunityCreateKind(communityCreateKind, "group") },
                onCreateChannel = { setCommunityCreateKind(communityCreateKind, "broadcast") },
                onBack = { setNewMessageOpen(newMessageOpen, false) },
            )
        }

        // community create (communityCreateKind)
        communityCreateKind.value?.let { kind ->
            val openCreated = HomeScreenOpenChatFromNew(onOpenChat, onRefreshMainSurfaces, communityCreateKind, newMessageOpen, selected)
            // The member candidates are the peers of non-community chats; a chat with no peer is
            // dropped by mapNotNull. When a community is created, onApplyCommunityChat runs first
            // and then openCreated.
            CommunityCreateScreen(
                state.chats.filter { !it.isCommunity }.mapNotNull { it.peer }, HomeScreenClearCommunityKind(communityCreateKind),
                { chat -> onApplyCommunityChat(chat); openCreated(chat) }, if (kind == "channel") "broadcast" else kind,
            )
        }

        // community management (communityManagement)
        communityManagement.value?.let { chat ->
            CommunityManagementScreen(chat, HomeScreenClearCommunityManagement(communityManagement), onRefreshMainSurfaces, onApplyCommunityChat)
        }

        // settings (settingsOpen)
        if (settingsOpen.value) SettingsScreen(
            state.me, state.callPrivacy, state.callExceptions, state.callCandidates,
            state.lastSeenPrivacy, state.lastSeenExceptions, state.followersPrivacy, state.followersPrivacyExceptions,
            state.followingPrivacy, state.followingPrivacyExceptions, state.busy, state.authSessions,
            remember(settingsOpen) { SettingsDismiss(settingsOpen) }, onLoadAuthSessions, onRevokeAuthSession,
            onSetAuthDeviceTrusted, onRevokeOtherAuthSessions,
            onUpdateCallPrivacy, onAddCallException, onRemoveCallException, onSearchCallCandidates,
            onUpdateLastSeenPrivacy, onAddLastSeenException, onRemoveLastSeenException,
            onUpdateFollowersPrivacy, onAddFollowersPrivacyException, onRemoveFollowersPrivacyException,
            onUpdateFollowingPrivacy, onAddFollowingPrivacyException, onRemoveFollowingPrivacyException,
            onChangePassword, onClearLocalCache, onLogout,
        )

        // the story viewer (storyUsername, state.linkedStory)
        val storyGroups = storyUsername.value?.let { buildStoryGroups(state.stories, emptySet()) }
            ?: state.linkedStory?.let { buildStoryGroups(listOf(it), emptySet()) }
        // A set storyUsername builds groups from all of state.stories; otherwise a linked story
        // builds one group from itself alone; with neither, storyGroups is null and no viewer
        // shows. Both calls pass an empty set as the second argument.
        if (storyGroups != null) {
            // Read once here so that the start index and the close action below use the same
            // value.
            val username = storyUsername.value
            // The start index is the first group whose username matches, which is -1 from
            // indexOfFirst when none matches, and 0 for a linked story. Closing clears
            // storyUsername when the viewer was opened by username, and otherwise calls
            // onCloseLinkedStory.
            StoryViewerDialog(
                storyGroups, if (username != null) storyGroups.indexOfFirst { it.username == username } else 0, state.chats,
                onMarkStoryViewed, onReactStory, OpenProfileAndClearStory(onOpenProfile, storyUsername),
                ToggleNotificationsForStory(onToggleStoryNotifications), onReplyStory, onShareStoryToChat, onToggleStoryHidden,
                onReportStory, onEditStory, onDeleteStory, onArchiveStory, state.storyViewersByStoryId, state.storyViewersLoadingFor,
                onLoadStoryViewers, CreateStoryFromChatsOpener(createStoryFromChats),
                if (username != null) ClearStoryUsername(storyUsername) else onCloseLinkedStory,
            )
        }

        // the story composer (createStoryFromChats)
        if (createStoryFromChats.value) {
            // The composer gets its close helper, onCreateStory, null as its third argument, the
            // story albums and the album loader.
            StoryComposerDialog(CloseCreateStoryFromChats(createStoryFromChats), onCreateStory, null, state.storyAlbums, onLoadStoryAlbums)
        }

        // the call (state.call)
        state.call?.let { call ->
            CallOverlay(
                call, miniScope, onCallPermissionsGranted, onCallPermissionsDenied, onDeclineIncomingCall, onEndCall,
                onToggleCallMute, onToggleCallCamera, onToggleCallSpeaker, onSwitchCallCamera, onBindCallRenderer,
                onUnbindCallRenderer,
            )
        }

        // This is the last child of the Box, so the dialog draws above every overlay, the call
        // overlay included.
        notificationError.value?.let { error ->
            val clear = remember(notificationError) { HomeScreenClearNotificationError(notificationError) }
            // Dismissing from outside and pressing OK use the same remembered clear action, which
            // is keyed on the notificationError state.
            AlertDialog(
                onDismissRequest = clear,
                confirmButton = { TextButton(onClick = clear) { Text("OK") } },
                text = { Text(error) },
            )
        }
    }
}
