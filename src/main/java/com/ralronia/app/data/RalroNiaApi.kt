/*
 * Declares the app's HTTP API as a Retrofit service interface, which Retrofit implements at
 * runtime. Each suspend method ties one verb and relative path to Kotlin request and response
 * types, and runs inside the caller's coroutine. Every method returns a Response wrapper, so a
 * non-2xx status reaches the caller as data to inspect rather than as a thrown exception;
 * transport failures still throw. Placeholders, query strings, JSON bodies and multipart parts are
 * bound only through annotations, so the annotation values, not the Kotlin parameter names, decide
 * what is sent. The interface keeps no state and imposes no call order.
 */
package com.ralronia.app.data

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * No path starts with a slash, so Retrofit resolves each one against the base URL's path. A base
 * URL must therefore end in a slash for its last segment to be kept. Default argument values are
 * filled in by Kotlin's generated default bridge before the Retrofit proxy is invoked, so the
 * proxy receives every argument and sends defaults exactly like explicit values. No method
 * declares a header parameter, so credentials are never passed per call through these signatures.
 */
interface RalroNiaApi {
    @GET("auth/registration/settings")
    suspend fun registrationSettings(): Response<RegistrationSettingsDto>

    @POST("auth/register")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("auth/challenge")
    suspend fun requestAuthChallenge(@Body request: AuthChallengeRequest): Response<AuthChallengeResponse>

    @POST("auth/challenge/verify")
    suspend fun verifyAuthChallenge(@Body request: AuthChallengeVerifyRequest): Response<AuthChallengeVerifyResponse>

    /**
     * The refresh credential travels in the JSON body. This matches the rest of the interface,
     * where no method accepts credentials as an argument.
     */
    @POST("auth/refresh")
    suspend fun refresh(@Body request: RefreshRequest): Response<TokenResponse>

    /**
     * The method takes no arguments, so nothing in this signature says which session ends; that
     * can only come from how the request itself is sent.
     */
    @POST("auth/logout")
    suspend fun logoutRemote(): Response<SimpleOkResponse>

    @GET("auth/sessions")
    suspend fun authSessions(): Response<List<AuthSessionDto>>

    @DELETE("auth/sessions/others")
    suspend fun revokeOtherSessions(): Response<Map<String, @JvmSuppressWildcards Any>>

    @DELETE("auth/sessions/{sessionId}")
    suspend fun revokeSession(@Path("sessionId") sessionId: String): Response<Map<String, @JvmSuppressWildcards Any>>

    /**
     * This call combines a path placeholder with a JSON body: the device id goes into the URL,
     * while the requested trust state is carried by SessionTrustRequest.
     */
    @PATCH("auth/devices/{deviceId}/trust")
    suspend fun trustDevice(
        @Path("deviceId") deviceId: String,
        @Body request: SessionTrustRequest,
    ): Response<Map<String, @JvmSuppressWildcards Any>>

    /**
     * The endpoint returns a single envelope, not a list. If the server answers with an empty
     * success body, Response.body() is null, so callers must check for null as well as
     * isSuccessful.
     */
    @GET("calls/pending")
    suspend fun pendingCall(): Response<CallSignalEnvelope>

    @GET("me")
    suspend fun me(): Response<UserDto>

    @GET("me/security")
    suspend fun securitySettings(): Response<SecuritySettingsDto>

    @PATCH("me/security")
    suspend fun updateSecurity(@Body request: SecurityPeriodRequest): Response<SecuritySettingsDto>

    @POST("me/security/activity")
    suspend fun meaningfulActivity(): Response<SimpleOkResponse>

    @POST("me/security/email")
    suspend fun linkEmail(@Body request: LinkEmailRequest): Response<SecuritySettingsDto>

    @POST("me/security/delete")
    suspend fun deleteAccount(@Body request: DeleteAccountRequest): Response<Map<String, Boolean>>

    @PUT("me/password")
    suspend fun changePassword(@Body request: PasswordChangeRequest): Response<PasswordChangeResponse>

    @PATCH("me")
    suspend fun updateMe(@Body request: ProfileUpdateRequest): Response<UserDto>

    @Multipart
    @POST("me/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): Response<UserDto>

    @GET("me/saved-posts")
    suspend fun savedPosts(): Response<List<PostDto>>

    /**
     * All three query values are always sent. For example, feed() requests
     * feed?scope=global&limit=30&offset=0, and feed(offset = 30) changes only the last value.
     */
    @GET("feed")
    suspend fun feed(
        @Query("scope") scope: String = "global",
        @Query("limit") limit: Int = 30,
        @Query("offset") offset: Int = 0,
    ): Response<List<PostDto>>

    @GET("posts/{postId}/comments")
    suspend fun comments(@Path("postId") postId: Long): Response<List<CommentDto>>

    @GET("groups/{id}/members")
    suspend fun communityMembers(@Path("id") id: Long): Response<List<CommunityMemberDto>>

    @PATCH("groups/{id}/members/{userId}")
    suspend fun updateCommunityMember(
        @Path("id") id: Long,
        @Path("userId") userId: Long,
        @Body request: CommunityRoleRequest,
    ): Response<CommunityMemberDto>

    /**
     * The placeholder is named gid but is bound to the parameter id. Retrofit leaves a null query
     * value out of the URL, so before is sent only when given. action is non-null, so it is always
     * added to the query string.
     */
    @GET("groups/{gid}/admin-log")
    suspend fun communityAdminLog(
        @Path("gid") id: Long,
        @Query("before") before: Long? = null,
        @Query("action") action: String = "",
    ): Response<CommunityAdminLogDto>

    @DELETE("groups/{id}/members/{userId}")
    suspend fun removeCommunityMember(@Path("id") id: Long, @Path("userId") userId: Long): Response<SimpleOkResponse>

    @GET("groups/{gid}/slowmode")
    suspend fun communitySlowmode(@Path("gid") id: Long): Response<CommunitySlowmodeDto>

    /**
     * The same DTO type serves as both the PUT body and the response. A caller can send back an
     * edited copy of what communitySlowmode returned.
     */
    @PUT("groups/{gid}/slowmode")
    suspend fun setCommunitySlowmode(
        @Path("gid") id: Long,
        @Body data: CommunitySlowmodeDto,
    ): Response<CommunitySlowmodeDto>

    @GET("groups/{id}/invites")
    suspend fun communityInvites(@Path("id") id: Long): Response<List<CommunityInviteDto>>

    /**
     * This method and createCommunityInvite send the same verb to the same path. This one sends no
     * body at all, while the other sends a CommunityInviteRequest as JSON.
     */
    @POST("groups/{id}/invites")
    suspend fun communityInvite(@Path("id") id: Long): Response<CommunityInviteDto>

    @POST("groups/{id}/invites")
    suspend fun createCommunityInvite(
        @Path("id") id: Long,
        @Body request: CommunityInviteRequest,
    ): Response<CommunityInviteDto>

    @DELETE("groups/{id}/invites/{inviteId}")
    suspend fun revokeCommunityInvite(
        @Path("id") id: Long,
        @Path("inviteId") inviteId: Long,
    ): Response<Map<String, @JvmSuppressWildcards Boolean>>

    @POST("groups/{id}/transfer")
    suspend fun transferCommunity(
        @Path("id") id: Long,
        @Body request: CommunityTransferRequest,
    ): Response<CommunityDto>

    /**
     * GET, PATCH and DELETE on groups/{id} share one path and differ only in verb and body.
     */
    @GET("groups/{id}")
    suspend fun community(@Path("id") id: Long): Response<CommunityDto>

    @PATCH("groups/{id}")
    suspend fun updateCommunity(
        @Path("id") id: Long,
        @Body request: CommunityUpdateRequest,
    ): Response<CommunityDto>

    @DELETE("groups/{id}")
    suspend fun deleteCommunity(@Path("id") id: Long): Response<SimpleOkResponse>

    @GET("groups")
    suspend fun communities(): Response<List<CommunityDto>>

    @POST("groups")
    suspend fun createCommunity(@Body request: CommunityCreateRequest): Response<CommunityDto>

    /**
     * The q parameter is always sent, even when the caller passes no search text.
     */
    @GET("groups/discover")
    suspend fun discoverCommunities(@Query("q") query: String = ""): Response<List<CommunityDto>>

    @POST("groups/{id}/join")
    suspend fun joinPublicCommunity(@Path("id") id: Long): Response<CommunityDto>

    /**
     * Path values are URL-encoded by default, so a slash inside username becomes %2F and cannot
     * add path segments. kind is dropped from the URL when null.
     */
    @GET("groups/resolve/{username}")
    suspend fun resolveCommunity(
        @Path("username") username: String,
        @Query("kind") kind: String? = null,
    ): Response<CommunityDto>

    /**
     * Both methods use the invite token as an encoded path segment. Preview is a GET, while
     * joining is a POST to a different prefix, join/ rather than invite/.
     */
    @GET("groups/invite/{token}")
    suspend fun previewCommunityInvite(@Path("token") token: String): Response<CommunityDto>

    @POST("groups/join/{token}")
    suspend fun joinCommunity(@Path("token") token: String): Response<CommunityDto>

    @POST("groups/{id}/leave")
    suspend fun leaveCommunity(@Path("id") id: Long): Response<SimpleOkResponse>

    @POST("groups/{id}/members")
    suspend fun addCommunityMembers(
        @Path("id") id: Long,
        @Body request: CommunityMemberRequest,
    ): Response<SimpleOkResponse>

    /**
     * The path id is a message id, not a group id. after_id and limit are always sent; with
     * defaults, communityComments(9) requests groups/messages/9/comments?after_id=0&limit=200.
     */
    @GET("groups/messages/{id}/comments")
    suspend fun communityComments(
        @Path("id") messageId: Long,
        @Query("after_id") afterId: Long = 0L,
        @Query("limit") limit: Int = 200,
    ): Response<List<CommunityCommentDto>>

    @POST("groups/messages/{id}/comments")
    suspend fun addCommunityComment(
        @Path("id") messageId: Long,
        @Body request: CommunityCommentCreateRequest,
    ): Response<CommunityCommentDto>

    /**
     * Comment edits reuse MessageEditRequest, the same body type that editMessage sends for chat
     * messages.
     */
    @PATCH("groups/comments/{id}")
    suspend fun editCommunityComment(
        @Path("id") commentId: Long,
        @Body request: MessageEditRequest,
    ): Response<CommunityCommentDto>

    /**
     * Delete returns the comment DTO, not a SimpleOkResponse, so callers receive the comment in
     * whatever state the server reports after deletion.
     */
    @DELETE("groups/comments/{id}")
    suspend fun deleteCommunityComment(@Path("id") commentId: Long): Response<CommunityCommentDto>

    @POST("groups/comments/{id}/like")
    suspend fun likeCommunityComment(@Path("id") commentId: Long): Response<CommunityCommentDto>

    @GET("resolve/{slug}")
    suspend fun resolvePublic(@Path("slug") slug: String): Response<PublicEntity>

    @GET("legacy/conversations")
    suspend fun legacyConversations(): Response<List<LegacyConversation>>

    /**
     * Neither bound has a default and neither is nullable, so both after_id and max_id are present
     * on every request.
     */
    @GET("legacy/conversations/{id}/messages")
    suspend fun legacyMessages(
        @Path("id") id: Long,
        @Query("after_id") after: Long,
        @Query("max_id") maximum: Long,
    ): Response<LegacyPage>

    @GET("channels")
    suspend fun channels(@Query("q") q: String = ""): Response<List<ChannelDto>>

    @GET("channels/{channelId}/posts")
    suspend fun channelPosts(
        @Path("channelId") channelId: Long,
    ): Response<List<ChannelPostDto>>

    @POST("channels")
    suspend fun createChannel(@Body request: ChannelCreateRequest): Response<ChannelDto>

    /**
     * A single POST with no body handles both subscribing and unsubscribing. The resulting state
     * is reported only through the response type.
     */
    @POST("channels/{channelId}/subscribe")
    suspend fun toggleChannelSubscription(@Path("channelId") channelId: Long): Response<ChannelSubscriptionResponse>

    @POST("channels/{channelId}/posts")
    suspend fun createChannelPost(
        @Path("channelId") channelId: Long,
        @Body request: ChannelPostCreateRequest,
    ): Response<ChannelPostDto>

    @POST("posts")
    suspend fun createPost(@Body request: PostCreateRequest): Response<PostDto>

    @PATCH("posts/{postId}")
    suspend fun editPost(
        @Path("postId") postId: Long,
        @Body request: PostUpdateRequest,
    ): Response<PostDto>

    @DELETE("posts/{postId}")
    suspend fun deletePost(@Path("postId") postId: Long): Response<SimpleOkResponse>

    /**
     * Post reactions reuse MessageReactionRequest, the body type that chat message reactions send.
     * The call returns the whole updated PostDto.
     */
    @POST("posts/{postId}/reaction")
    suspend fun reactPost(
        @Path("postId") postId: Long,
        @Body request: MessageReactionRequest,
    ): Response<PostDto>

    @GET("stories/feed")
    suspend fun storiesFeed(): Response<List<StoryDto>>

    @GET("stories/{storyId}")
    suspend fun storyById(@Path("storyId") storyId: Long): Response<StoryDto>

    @GET("stories/{storyId}/viewers")
    suspend fun storyViewers(@Path("storyId") storyId: Long): Response<List<StoryViewerDto>>

    @POST("stories")
    suspend fun createStory(@Body request: StoryCreateRequest): Response<StoryDto>

    @GET("me/posts")
    suspend fun myPosts(@Query("limit") limit: Int = 100): Response<List<PostDto>>

    /**
     * Like and bookmark are toggles: a POST with no body whose result type carries the outcome.
     * The same pattern covers comment and media likes below.
     */
    @POST("posts/{postId}/like")
    suspend fun toggleLike(@Path("postId") postId: Long): Response<LikeResponse>

    @POST("posts/{postId}/bookmark")
    suspend fun toggleBookmark(@Path("postId") postId: Long): Response<BookmarkResponse>

    @POST("posts/{postId}/comments")
    suspend fun createComment(@Path("postId") postId: Long, @Body request: CommentCreateRequest): Response<CommentDto>

    @PATCH("posts/{postId}/status")
    suspend fun setPostStatus(@Path("postId") postId: Long, @Body request: PostStatusRequest): Response<PostDto>

    @POST("stories/{storyId}/view")
    suspend fun viewStory(@Path("storyId") storyId: Long): Response<StoryDto>

    @POST("stories/{storyId}/reaction")
    suspend fun reactStory(
        @Path("storyId") storyId: Long,
        @Body request: StoryReactionRequest,
    ): Response<StoryDto>

    @POST("stories/{storyId}/report")
    suspend fun reportStory(
        @Path("storyId") storyId: Long,
        @Body request: StoryReportRequest,
    ): Response<SimpleOkResponse>

    @POST("stories/{storyId}/archive")
    suspend fun archiveStory(@Path("storyId") storyId: Long): Response<StoryDto>

    @PATCH("stories/{storyId}")
    suspend fun updateStory(
        @Path("storyId") storyId: Long,
        @Body request: StoryUpdateRequest,
    ): Response<StoryDto>

    @POST("stories/authors/{username}/notifications")
    suspend fun toggleStoryNotifications(@Path("username") username: String): Response<StoryToggleResponse>

    @POST("stories/authors/{username}/hidden")
    suspend fun toggleStoryHidden(@Path("username") username: String): Response<StoryToggleResponse>

    @DELETE("stories/{storyId}")
    suspend fun deleteStory(@Path("storyId") storyId: Long): Response<SimpleOkResponse>

    @POST("comments/{commentId}/like")
    suspend fun toggleCommentLike(@Path("commentId") commentId: Long): Response<LikeResponse>

    /**
     * Post comments and media comments are deleted through separate paths, but both return
     * CommentDeleteResult.
     */
    @DELETE("comments/{commentId}")
    suspend fun deleteComment(@Path("commentId") commentId: Long): Response<CommentDeleteResult>

    @DELETE("media/comments/{commentId}")
    suspend fun deleteMediaComment(@Path("commentId") commentId: Long): Response<CommentDeleteResult>

    @GET("media/{mediaId}/comments")
    suspend fun mediaComments(@Path("mediaId") mediaId: Long): Response<List<MediaCommentDto>>

    @POST("media/{mediaId}/comments")
    suspend fun addMediaComment(
        @Path("mediaId") mediaId: Long,
        @Body request: CommentCreateRequest,
    ): Response<MediaCommentDto>

    @POST("media/{mediaId}/like")
    suspend fun toggleMediaLike(@Path("mediaId") mediaId: Long): Response<LikeResponse>

    @DELETE("media/{mediaId}")
    suspend fun deleteMedia(@Path("mediaId") mediaId: Long): Response<SimpleOkResponse>

    @GET("users/search")
    suspend fun searchUsers(@Query("q") q: String, @Query("limit") limit: Int = 20): Response<List<UserDto>>

    @GET("users/contacts")
    suspend fun contacts(@Query("limit") limit: Int = 300): Response<List<UserDto>>

    @GET("users/{username}")
    suspend fun user(@Path("username") username: String): Response<UserDto>

    @GET("users/{username}/posts")
    suspend fun userPosts(@Path("username") username: String): Response<List<PostDto>>

    @GET("users/{username}/mentions")
    suspend fun mentionedPosts(@Path("username") username: String): Response<List<PostDto>>

    /**
     * userStories and profileLiveStories hit the same URL. userStories always sends
     * include_archive, false by default, while profileLiveStories sends no such parameter at all.
     */
    @GET("users/{username}/stories")
    suspend fun userStories(
        @Path("username") username: String,
        @Query("include_archive") includeArchive: Boolean = false,
    ): Response<List<StoryDto>>

    @GET("users/{username}/stories")
    suspend fun profileLiveStories(@Path("username") username: String): Response<List<StoryDto>>

    @GET("users/{username}/story-albums")
    suspend fun profileStoryAlbums(@Path("username") username: String): Response<List<StoryAlbumDto>>

    @GET("me/story-albums")
    suspend fun storyAlbums(): Response<List<StoryAlbumDto>>

    @GET("users/{username}/albums")
    suspend fun userAlbums(@Path("username") username: String): Response<List<AlbumDto>>

    /**
     * The follow path takes POST here and DELETE in unfollow. Because the username is a path
     * value, it is encoded the same way in both.
     */
    @POST("users/{username}/follow")
    suspend fun toggleFollow(@Path("username") username: String): Response<Map<String, @JvmSuppressWildcards Boolean>>

    @DELETE("users/{username}/follow")
    suspend fun unfollow(@Path("username") username: String): Response<Map<String, @JvmSuppressWildcards Boolean>>

    @GET("users/{username}/followers")
    suspend fun followers(@Path("username") username: String): Response<SocialUsersResponse>

    @GET("users/{username}/following")
    suspend fun following(@Path("username") username: String): Response<SocialUsersResponse>

    @GET("me/albums")
    suspend fun myAlbums(): Response<List<AlbumDto>>

    @POST("albums")
    suspend fun createAlbum(@Body request: AlbumCreateRequest): Response<AlbumDto>

    @PATCH("albums/{albumId}")
    suspend fun updateAlbum(
        @Path("albumId") albumId: Long,
        @Body request: AlbumUpdateRequest,
    ): Response<AlbumDto>

    @DELETE("albums/{albumId}")
    suspend fun deleteAlbum(@Path("albumId") albumId: Long): Response<SimpleOkResponse>

    @GET("albums/{albumId}/items")
    suspend fun albumItems(@Path("albumId") albumId: Long): Response<AlbumItemsResponse>

    /**
     * A null albumId drops album_id from the URL entirely. A value is sent as a query parameter
     * next to the multipart file part.
     */
    @Multipart
    @POST("media/photo")
    suspend fun uploadPhoto(
        @Query("album_id") albumId: Long?,
        @Part file: MultipartBody.Part,
    ): Response<MediaUploadResponse>

    @Multipart
    @POST("media/voice")
    suspend fun uploadVoice(@Part file: MultipartBody.Part): Response<MediaUploadResponse>

    @Multipart
    @POST("media/video-message")
    suspend fun uploadVideoMessage(@Part file: MultipartBody.Part): Response<MediaUploadResponse>

    @Multipart
    @POST("media/chat")
    suspend fun uploadChatMedia(@Part file: MultipartBody.Part): Response<MediaUploadResponse>

    @Multipart
    @POST("media/post")
    suspend fun uploadPostMedia(@Part file: MultipartBody.Part): Response<MediaUploadResponse>

    @Multipart
    @POST("media/story")
    suspend fun uploadStoryMedia(@Part file: MultipartBody.Part): Response<MediaUploadResponse>

    /**
     * The path id names a chat message, and the POST carries no body. The result comes back as a
     * TranscriptionDto.
     */
    @POST("chats/messages/{id}/transcription")
    suspend fun transcribeVoice(@Path("id") id: Long): Response<TranscriptionDto>

    @GET("chats")
    suspend fun chats(): Response<List<ChatDto>>

    @POST("chats/direct/{username}")
    suspend fun openDirectChat(@Path("username") username: String): Response<ChatDto>

    @GET("me/call-candidates")
    suspend fun callCandidates(@Query("q") q: String = ""): Response<List<ChatPeerDto>>

    @GET("search")
    suspend fun globalSearch(@Query("q") q: String): Response<GlobalSearchResponse>

    /**
     * limit is always sent, and around_message_id only when non-null. So chatMessages(7) requests
     * chats/7/messages?limit=500, and chatMessages(7, aroundMessageId = 42) adds
     * around_message_id=42.
     */
    @GET("chats/{chatId}/messages")
    suspend fun chatMessages(
        @Path("chatId") chatId: Long,
        @Query("limit") limit: Int = 500,
        @Query("around_message_id") aroundMessageId: Long? = null,
    ): Response<List<MessageDto>>

    @POST("chats/{chatId}/messages")
    suspend fun sendChatMessage(
        @Path("chatId") chatId: Long,
        @Body request: ChatMessageSendRequest,
    ): Response<MessageDto>

    /**
     * Marking a chat read returns a list of MessageDto rather than a simple acknowledgement.
     */
    @POST("chats/{chatId}/read")
    suspend fun markChatRead(@Path("chatId") chatId: Long): Response<List<MessageDto>>

    @POST("chats/{chatId}/read-visible")
    suspend fun readVisible(
        @Path("chatId") chatId: Long,
        @Body request: VisibleReadRequest,
    ): Response<VisibleReadResponse>

    @POST("chats/messages/{messageId}/receipt")
    suspend fun messageReceipt(
        @Path("messageId") messageId: Long,
        @Body request: MessageReceiptRequest,
    ): Response<MessageDto>

    /**
     * Batch delete and forward live under messages/, not chats/. Both take a JSON body and return
     * the same MessageBatchResult type.
     */
    @POST("messages/delete")
    suspend fun deleteMessages(@Body request: MessageBatchRequest): Response<MessageBatchResult>

    @POST("messages/forward")
    suspend fun forwardMessages(@Body request: ForwardMessagesRequest): Response<MessageBatchResult>

    /**
     * for_everyone is non-null, so it is always in the URL. deleteMessage(5) sends
     * for_everyone=false, while deleteMessage(5, true) sends for_everyone=true.
     */
    @DELETE("chats/messages/{messageId}")
    suspend fun deleteMessage(
        @Path("messageId") messageId: Long,
        @Query("for_everyone") forEveryone: Boolean = false,
    ): Response<SimpleOkResponse>

    @PATCH("chats/messages/{messageId}")
    suspend fun editMessage(
        @Path("messageId") messageId: Long,
        @Body request: MessageEditRequest,
    ): Response<MessageDto>

    @POST("chats/messages/{messageId}/reaction")
    suspend fun reactMessage(
        @Path("messageId") messageId: Long,
        @Body request: MessageReactionRequest,
    ): Response<MessageDto>

    /**
     * The chat's disappearing-message setting is read with GET and written with PUT on the same
     * path, and both use DisappearingMessagesResponse.
     */
    @GET("chats/{chatId}/disappearing")
    suspend fun disappearing(@Path("chatId") chatId: Long): Response<DisappearingMessagesResponse>

    @PUT("chats/{chatId}/disappearing")
    suspend fun setDisappearing(
        @Path("chatId") chatId: Long,
        @Body request: DisappearingMessagesRequest,
    ): Response<DisappearingMessagesResponse>

    /**
     * Removing a chat for oneself and clearing its history are separate DELETE paths that return
     * the same ChatRemovalResult type.
     */
    @DELETE("chats/{chatId}")
    suspend fun removeChatForMe(@Path("chatId") chatId: Long): Response<ChatRemovalResult>

    @DELETE("chats/{chatId}/history")
    suspend fun clearChatHistory(@Path("chatId") chatId: Long): Response<ChatRemovalResult>

    @GET("calls/history")
    suspend fun callHistory(@Query("limit") limit: Int = 50): Response<List<CallDto>>

    @GET("calls/config")
    suspend fun callConfig(): Response<CallConfigDto>

    /**
     * after_id has no default here, unlike in callSignalsHttp, so every caller must supply a
     * starting id.
     */
    @GET("calls/events")
    suspend fun callEvents(@Query("after_id") afterId: Long): Response<CallEventPage>

    @GET("me/call-settings")
    suspend fun callSettings(): Response<CallSettingsDto>

    @PATCH("me/call-settings")
    suspend fun updateCallSettings(@Body request: CallSettingsRequest): Response<CallSettingsDto>

    @GET("me/call-exceptions")
    suspend fun callExceptions(): Response<List<ChatPeerDto>>

    /**
     * Adding and removing a call exception use POST and DELETE on the same encoded username path.
     * The last-seen and follow-privacy exceptions below follow the same layout.
     */
    @POST("me/call-exceptions/{username}")
    suspend fun addCallException(@Path("username") username: String): Response<SimpleOkResponse>

    @DELETE("me/call-exceptions/{username}")
    suspend fun removeCallException(@Path("username") username: String): Response<SimpleOkResponse>

    @GET("me/privacy/last-seen")
    suspend fun lastSeenSettings(): Response<LastSeenSettingsDto>

    @PATCH("me/privacy/last-seen")
    suspend fun updateLastSeenSettings(@Body request: LastSeenSettingsRequest): Response<LastSeenSettingsDto>

    @GET("me/last-seen-exceptions")
    suspend fun lastSeenExceptions(): Response<List<ChatPeerDto>>

    @POST("me/last-seen-exceptions/{username}")
    suspend fun addLastSeenException(@Path("username") username: String): Response<SimpleOkResponse>

    @DELETE("me/last-seen-exceptions/{username}")
    suspend fun removeLastSeenException(@Path("username") username: String): Response<SimpleOkResponse>

    @GET("me/privacy/following")
    suspend fun followingPrivacy(): Response<SocialPrivacySettingsDto>

    @PATCH("me/privacy/following")
    suspend fun updateFollowingPrivacy(
        @Body request: SocialPrivacySettingsRequest,
    ): Response<SocialPrivacySettingsDto>

    @POST("me/privacy/following/exceptions/{username}")
    suspend fun addFollowingPrivacyException(@Path("username") username: String): Response<SimpleOkResponse>

    @DELETE("me/privacy/following/exceptions/{username}")
    suspend fun removeFollowingPrivacyException(
        @Path("username") username: String,
    ): Response<SimpleOkResponse>

    @GET("me/privacy/followers")
    suspend fun followersPrivacy(): Response<SocialPrivacySettingsDto>

    @PATCH("me/privacy/followers")
    suspend fun updateFollowersPrivacy(
        @Body request: SocialPrivacySettingsRequest,
    ): Response<SocialPrivacySettingsDto>

    @POST("me/privacy/followers/exceptions/{username}")
    suspend fun addFollowersPrivacyException(@Path("username") username: String): Response<SimpleOkResponse>

    @DELETE("me/privacy/followers/exceptions/{username}")
    suspend fun removeFollowersPrivacyException(
        @Path("username") username: String,
    ): Response<SimpleOkResponse>

    /**
     * Reading and sending call signals share the path calls/{callId}/signals: GET with after_id
     * and limit here, POST with a body in sendCallSignalHttp. With defaults, callSignalsHttp(3)
     * requests after_id=0&limit=500.
     */
    @GET("calls/{callId}/signals")
    suspend fun callSignalsHttp(
        @Path("callId") callId: Long,
        @Query("after_id") afterId: Long = 0,
        @Query("limit") limit: Int = 500,
    ): Response<List<CallSignalEnvelope>>

    /**
     * startCallHttp and acceptCallHttp both return a CallSignalEnvelope, the same type that
     * pendingCall returns.
     */
    @POST("calls/start")
    suspend fun startCallHttp(@Body request: CallStartRequest): Response<CallSignalEnvelope>

    @POST("calls/{callId}/accept")
    suspend fun acceptCallHttp(
        @Path("callId") callId: Long,
        @Body request: CallAcceptRequest,
    ): Response<CallSignalEnvelope>

    @POST("calls/{callId}/signals")
    suspend fun sendCallSignalHttp(
        @Path("callId") callId: Long,
        @Body request: CallSignalRequest,
    ): Response<CallSignalEnvelope>

    @POST("calls/{callId}/finish")
    suspend fun finishCallHttp(
        @Path("callId") callId: Long,
        @Body request: CallFinishRequest,
    ): Response<Map<String, @JvmSuppressWildcards Any>>

    @GET("notifications")
    suspend fun notifications(): Response<NotificationsResponse>

    @GET("notifications/{id}/target")
    suspend fun notificationTarget(@Path("id") id: Long): Response<NotificationTargetDto>

    @POST("notifications/{id}/read")
    suspend fun readNotification(@Path("id") id: Long): Response<SimpleOkResponse>

    @POST("notifications/read-all")
    suspend fun readNotifications(): Response<SimpleOkResponse>

    /**
     * The body is a Gson JsonObject tree rather than a data class. Its field layout is fixed by
     * whoever builds the tree, not by this signature.
     */
    @PUT("secure/device")
    suspend fun secureRegister(@Body keys: JsonObject): Response<DeviceRegistration>

    @GET("secure/chats/{id}/devices")
    suspend fun secureDevices(@Path("id") id: Long): Response<List<DeviceBundle>>

    @POST("secure/messages")
    suspend fun secureSend(@Body request: SecureSend): Response<SecureAccepted>

    /**
     * Inbox items arrive as UserEventEnvelope values. secureAck is the separate POST that sends a
     * SecureAck body.
     */
    @GET("secure/inbox")
    suspend fun secureInbox(): Response<List<UserEventEnvelope>>

    @GET("secure/receipts")
    suspend fun secureReceipts(): Response<List<SecureReceiptDto>>

    @POST("secure/ack")
    suspend fun secureAck(@Body request: SecureAck): Response<SimpleOkResponse>

    /**
     * The returned map is typed only as string to string, so any identifier it carries has to be
     * read from the map by key.
     */
    @Multipart
    @POST("secure/chats/{id}/media")
    suspend fun secureUpload(
        @Path("id") id: Long,
        @Part file: MultipartBody.Part,
    ): Response<Map<String, String>>

    /**
     * Unlike most ids in this interface, this media id is a String, so it is URL-encoded as a path
     * segment.
     */
    @GET("secure/media/{id}")
    suspend fun secureMedia(@Path("id") id: String): Response<Map<String, String>>

    /**
     * The push registration body is a free-form string map rather than a typed request class.
     */
    @PUT("secure/push")
    suspend fun securePush(@Body request: Map<String, String>): Response<SimpleOkResponse>

    @POST("devices/push-token")
    suspend fun registerPushToken(@Body request: PushTokenRequest): Response<SimpleOkResponse>

    @HTTP(method = "DELETE", path = "devices/push-token", hasBody = true)
    suspend fun unregisterPushToken(@Body request: PushTokenRequest): Response<SimpleOkResponse>

    @GET("secure/calls/{call}/identity/{device}")
    suspend fun callIdentity(
        @Path("call") call: Long,
        @Path("device") device: String,
    ): Response<CallIdentity>
}
