/*
 * Gathers the app's sign-in, feed, chat, call, profile, privacy, album, notification, story,
 * channel, search and media-viewer state into one value built from the data-layer DTOs. Every
 * property has a default, so calling the constructor with no arguments gives a logged-out
 * snapshot: lists and maps are empty, selections are null, counters are zero, and each privacy
 * setting is "everyone". All properties are read-only vals, so a change is made by calling copy,
 * which returns a new snapshot. Data-class equality compares every field.
 */
package com.ralronia.app

import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.AuthSessionDto
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChannelPostDto
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.GlobalSearchResponse
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.RegistrationSettingsDto
import com.ralronia.app.data.StoryAlbumDto
import com.ralronia.app.data.StoryDto
import com.ralronia.app.data.StoryViewerDto
import com.ralronia.app.data.UserDto

/**
 * Nothing here keeps related fields consistent. The constructor accepts activeMediaOwned = true
 * with activeMedia = null, chatMessages that do not belong to activeChat, or a
 * storyViewersLoadingFor id with no entry in storyViewersByStoryId. Code that calls copy must
 * update paired fields together, such as message with messageIsError, or commentsPostId with
 * commentsPost and comments. For example, copy(feed = feed + page, feedPaging = false) keeps every
 * other field as it was. The feed defaults differ: feedHasMore starts true and feedHasPrevious
 * starts false, so an empty feed is marked as having more ahead and nothing before.
 * chatActivityUsers is a two-level map from a Long key to a Long key to a ChatActivityDto.
 */
data class AppUiState(
    val publicCommunityPreview: CommunityDto? = null,
    val chatMessageFocus: MessageDto? = null,
    val loggedIn: Boolean = false,
    val registrationSettings: RegistrationSettingsDto = RegistrationSettingsDto(),
    val authSessions: List<AuthSessionDto> = emptyList(),
    val busy: Boolean = false,
    val refreshing: Boolean = false,
    val message: String? = null,
    val messageIsError: Boolean = false,
    val me: UserDto? = null,
    val feed: List<PostDto> = emptyList(),
    val feedScope: String = "global",
    val feedHasMore: Boolean = true,
    val feedHasPrevious: Boolean = false,
    val feedPaging: Boolean = false,
    val feedPageError: Boolean = false,
    val commentsPostId: Long? = null,
    val commentsPost: PostDto? = null,
    val comments: List<CommentDto> = emptyList(),
    val chats: List<ChatDto> = emptyList(),
    val chatsRefreshing: Boolean = false,
    val activeChat: ChatDto? = null,
    val chatMessages: List<MessageDto> = emptyList(),
    val chatConnected: Boolean = false,
    val activeChatPeerTyping: Boolean = false,
    val activeChatPeerVoiceRecording: Boolean = false,
    val chatActivities: Map<Long, String> = emptyMap(),
    val chatActivityUsers: Map<Long, Map<Long, ChatActivityDto>> = emptyMap(),
    val realtimeConnected: Boolean = false,
    val callSignalConnected: Boolean = false,
    val call: CallUiState? = null,
    val searchResults: List<UserDto> = emptyList(),
    val contacts: List<UserDto> = emptyList(),
    val viewedProfile: UserDto? = null,
    val viewedProfileRefreshing: Boolean = false,
    val viewedProfilePosts: List<PostDto> = emptyList(),
    val callPrivacy: String = "everyone",
    val callExceptions: List<ChatPeerDto> = emptyList(),
    val callCandidates: List<ChatPeerDto> = emptyList(),
    val lastSeenPrivacy: String = "everyone",
    val lastSeenExceptions: List<ChatPeerDto> = emptyList(),
    val followersPrivacy: String = "everyone",
    val followersPrivacyExceptions: List<ChatPeerDto> = emptyList(),
    val followingPrivacy: String = "everyone",
    val followingPrivacyExceptions: List<ChatPeerDto> = emptyList(),
    val socialListOpen: Boolean = false,
    val socialListTitle: String = "",
    val socialListUsers: List<ChatPeerDto> = emptyList(),
    val socialListVisible: Boolean = true,
    val socialListLoading: Boolean = false,
    val myPosts: List<PostDto> = emptyList(),
    val myAlbums: List<AlbumDto> = emptyList(),
    val viewedAlbums: List<AlbumDto> = emptyList(),
    val activeAlbum: AlbumDto? = null,
    val albumItems: List<MediaUploadResponse> = emptyList(),
    val notifications: List<NotificationDto> = emptyList(),
    val unreadNotifications: Int = 0,
    val notificationsRefreshing: Boolean = false,
    val profileRefreshing: Boolean = false,
    val stories: List<StoryDto> = emptyList(),
    val linkedStory: StoryDto? = null,
    val storiesLoading: Boolean = false,
    /** Story id → viewers. */
    val storyViewersByStoryId: Map<Long, List<StoryViewerDto>> = emptyMap(),
    /** Set while fetching viewers. */
    val storyViewersLoadingFor: Long? = null,
    val storyAlbums: List<StoryAlbumDto> = emptyList(),
    val savedPosts: List<PostDto> = emptyList(),
    val channels: List<ChannelDto> = emptyList(),
    val activeChannel: ChannelDto? = null,
    val activeChannelPosts: List<ChannelPostDto> = emptyList(),
    val globalSearch: GlobalSearchResponse = GlobalSearchResponse(),
    val globalSearchLoading: Boolean = false,
    val disappearingSeconds: Int = 0,
    val activeMedia: MediaUploadResponse? = null,
    /** True when [activeMedia] is the viewer's own item. */
    val activeMediaOwned: Boolean = false,
    val mediaComments: List<MediaCommentDto> = emptyList(),
)
