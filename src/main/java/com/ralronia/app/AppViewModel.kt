/*
 * Keeps a single AppUiState for the app in step with the server, using RalroNiaApi, the
 * RealtimeManager event flows, SecureMessages and a WebRTC client for calls. Public methods launch
 * coroutines in viewModelScope, call the API and write a new state through copy. Many of them
 * first capture a generation counter, an account id or the id of the open screen, and drop the
 * response if that value changed meanwhile. Realtime user events go through handleUserEvent and
 * call signals through handleCallEvent; both patch the same feed, chat, comment, notification and
 * call fields that the request methods fill. logout bumps sessionGeneration and
 * feedLoadGeneration, empties every per-account set and map, rebuilds the API client and resets
 * the state, so work started before it cannot write into the next session.
 */
package com.ralronia.app

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.AccountLocalData
import com.ralronia.app.data.AlbumCreateRequest
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.AlbumUpdateRequest
import com.ralronia.app.data.ApiFactory
import com.ralronia.app.data.AuthChallengeRequest
import com.ralronia.app.data.AuthChallengeResponse
import com.ralronia.app.data.AuthChallengeVerifyRequest
import com.ralronia.app.data.AuthChallengeVerifyResponse
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallSettingsRequest
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallSignalRequest
import com.ralronia.app.data.CallUiState
import com.ralronia.app.data.ChannelCreateRequest
import com.ralronia.app.data.ChannelDto
import com.ralronia.app.data.ChannelPostCreateRequest
import com.ralronia.app.data.ChatActivityDto
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatMessageSendRequest
import com.ralronia.app.data.ChatPeerDto
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.CommentCreateRequest
import com.ralronia.app.data.CommentDto
import com.ralronia.app.data.CommunityDto
import com.ralronia.app.data.DeviceInfoRequest
import com.ralronia.app.data.DisappearingMessagesRequest
import com.ralronia.app.data.GlobalSearchResponse
import com.ralronia.app.data.IceServerDto
import com.ralronia.app.data.LastSeenSettingsRequest
import com.ralronia.app.data.LoginRequest
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.MessageEditRequest
import com.ralronia.app.data.MessageReactionRequest
import com.ralronia.app.data.MessageReceiptRequest
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PasswordChangeRequest
import com.ralronia.app.data.PostCreateRequest
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.PostStatusRequest
import com.ralronia.app.data.PostUpdateRequest
import com.ralronia.app.data.ProfileLinks
import com.ralronia.app.data.ProfileUpdateRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.RegisterRequest
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.SessionTrustRequest
import com.ralronia.app.data.SocialPrivacySettingsRequest
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.StoryCreateRequest
import com.ralronia.app.data.StoryReactionRequest
import com.ralronia.app.data.StoryReportRequest
import com.ralronia.app.data.StoryUpdateRequest
import com.ralronia.app.data.UserDto
import com.ralronia.app.data.UserEventEnvelope
import com.ralronia.app.data.VisibleReadRequest
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.data.errorText
import com.ralronia.app.data.mediaPartFromUri
import com.ralronia.app.data.mergeLatestChatSnapshot
import com.ralronia.app.data.placeCallEvents
import com.ralronia.app.data.reconcileTimeline
import com.ralronia.app.data.securePendingId
import com.ralronia.app.realtime.CallMediaService
import com.ralronia.app.realtime.LynxNotifications
import com.ralronia.app.realtime.PushToken
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.realtime.RealtimeService
import com.ralronia.app.ui.components.VoicePlaybackCoordinator
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.ArrayDeque
import java.util.Collections
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlin.Pair
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer

/**
 * The init block ties the state to the RealtimeManager flows for the lifetime of viewModelScope.
 * It then does one of three things: finishes a pending account-deletion logout, starts realtime
 * and the first loads for a stored session, or fetches registration settings for the sign-in
 * screens.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val app = application
    internal val sessionStore = SessionStore(application)
    /**
     * A var because logout replaces it with a client built from the cleared SessionStore once the
     * old tokens are gone.
     */
    internal var api: RalroNiaApi = ApiFactory.create(sessionStore)
    internal val chatSocket = ChatSocket(sessionStore)
    /**
     * Built on first use, so a session without calls never creates the WebRTC stack.
     * unbindCallRenderer, cleanupCall and onCleared check isInitialized so that tearing down does
     * not create it either.
     */
    internal val webRtcDelegate: Lazy<WebRtcClient> = lazy { WebRtcClient(application, AppViewModelWebRtcListener(this)) }
    internal val webRtc: WebRtcClient
        get() = webRtcDelegate.value
    /**
     * Set to a new random UUID when an outgoing call passes the ICE check or an incoming call is
     * announced, and set to null by cleanupCall. beginOutgoingCall and acceptIncomingCallNow end
     * the call when it is null and pass it to their offer and answer handlers.
     */
    @Volatile
    internal var activeCallToken: String? = null
    /**
     * Limits noteUserInteraction to one meaningfulActivity request at a time; that request's
     * finally block sets it back to false.
     */
    private var activityInFlight = false
    /**
     * Key material from SecureMessages.callKeys for the current call. The call.accepted branch
     * checks by identity that the same exchange is still installed after verification, and
     * cleanupCall sets it to null.
     */
    private var callKeyExchange: CallKeyExchange? = null
    /**
     * The coroutine started by onCallPermissionsGranted. A second grant while it runs is ignored,
     * and cleanupCall cancels it.
     */
    private var callPermissionJob: Job? = null
    internal var callSetupWatchdog: Job? = null
    /**
     * The HTTP polling loop from startCallSignalPoll, which fetches call signals newer than
     * lastCallSignalId.
     */
    private var callSignalPollJob: Job? = null
    /**
     * Collects the SecureMessages history of the open chat. openChat replaces it; closeChat and
     * logout cancel it.
     */
    private var conversationHistoryJob: Job? = null
    /**
     * Bumped on every local chat change, such as sends, realtime updates and deletions. loadChats
     * reads it before its request and, if it changed meanwhile, merges the server list with local
     * rows instead of replacing them.
     */
    private var chatUpdateVersion = 0L
    /**
     * Wall-clock time in milliseconds when cachedIceServers was last replaced; configureIce
     * fetches again once this is ten minutes old.
     */
    private var iceConfigFetchedAt = 0L
    /**
     * The turn_enabled flag from the same ICE fetch; configureIce allows relay-only ICE only while
     * it is true.
     */
    private var cachedTurnEnabled = false
    /**
     * The debounced request of globalSearch; each new query cancels the previous one.
     */
    private var globalSearchJob: Job? = null
    /**
     * The debounced request of searchUsers; each new query and clearSearch cancel it.
     */
    private var userSearchJob: Job? = null
    /**
     * The startReconcileLoop coroutine; a second start is ignored while it is active.
     */
    private var reconcileJob: Job? = null
    /**
     * The running loadChats request. A new loadChats is skipped while it is active, and its
     * finally block sets it back to null.
     */
    private var loadChatsJob: Job? = null
    /**
     * The running loadMe request, used the same way so that only one profile reload runs at a
     * time.
     */
    private var loadMeJob: Job? = null
    /**
     * The running loadAuthSessions request. The revoke methods cancel it so that an older session
     * list cannot overwrite the trimmed one.
     */
    private var authSessionsJob: Job? = null
    /**
     * The running followers or following request of loadSocialList; each new load and
     * closeSocialList cancel it.
     */
    private var socialListJob: Job? = null
    /**
     * Username of the social list on screen, kept so refreshSocialList can reload it;
     * closeSocialList sets it to null.
     */
    private var socialListUsername: String? = null
    /**
     * Normalized kind of that list, either "followers" or "following".
     */
    private var socialListKind: String? = null
    // Session epoch used to tell loads of the current session from stale ones.
    private var sessionGeneration = 0L
    /**
     * Incremented by openUserProfile and closeUserProfile. A profile response is applied only
     * while its captured value still matches, so the latest open wins.
     */
    private var viewedProfileRequest = 0L
    private var viewedProfileJob: Job? = null
    /**
     * The same scheme for the followers or following list: loadSocialList and closeSocialList
     * increment it, and loadSocialListRequest receives the captured value.
     */
    internal var socialListRequest = 0L
    /**
     * Incremented by loadFeed, loadFeedPage and logout. Each feed coroutine writes state only
     * while its captured value is still the latest, which also covers a job that resumes just
     * after it was cancelled.
     */
    private var feedLoadGeneration = 0L
    /**
     * Incremented by openStoryFromLink and closeLinkedStory, so a story response for a closed or
     * replaced link is dropped.
     */
    private var storyLinkGeneration = 0L
    /**
     * The coroutine of the last acknowledgeChatViewport call.
     */
    private var visibleReadJob: Job? = null
    /**
     * The current first-page or paging request of the feed. loadFeed cancels it, loadFeedPage
     * refuses to start while it is active, and scheduleForegroundRefresh skips the feed while it
     * runs.
     */
    private var feedLoadJob: Job? = null
    /**
     * The delayed refresh from scheduleForegroundRefresh; only one is pending at a time and logout
     * cancels it.
     */
    private var foregroundRefreshJob: Job? = null
    /**
     * elapsedRealtime of the last foreground refresh that actually ran. Refreshes closer than 15
     * seconds to it are skipped; logout resets it to 0.
     */
    private var lastForegroundRefresh = 0L
    /**
     * elapsedRealtime of the last meaningfulActivity report the server accepted. 0 means none yet,
     * so the first interaction always reports.
     */
    private var lastMeaningfulActivity = 0L
    /**
     * elapsedRealtime of the last feed and stories reload done by the reconcile loop while
     * realtime is disconnected.
     */
    private var lastSurfaceRepair = 0L
    /**
     * Until this elapsedRealtime value, acknowledgeChatViewport skips readVisible and uses the
     * older read endpoints. It is set 60 seconds ahead after a 404.
     */
    private var legacyViewportUntil = 0L
    /**
     * The running openStoryFromLink request; a new link and closeLinkedStory cancel it.
     */
    private var storyLinkJob: Job? = null
    /**
     * Started on each keystroke by onChatTyping and cancelled by the next one, so only the job
     * from the last keystroke runs chatTypingStop.
     */
    private var typingStopJob: Job? = null
    private var typingClearJob: Job? = null
    private var voiceRecordingClearJob: Job? = null
    /**
     * The running loadAroundMessage request; openChat, closeChat and applyChatRemoval cancel it.
     */
    private var historyLoadJob: Job? = null
    /**
     * Chat id and message id that historyLoadJob is loading. A repeat request for the same pair is
     * not restarted, and the job clears the pair only while it still owns it.
     */
    private var historyLoadTarget: Pair<Long, Long>? = null
    /**
     * While true, joinPublicCommunity refuses to start another join request.
     */
    internal var communityJoinInFlight = false
    /**
     * The polling loop that connectChatSocket runs for community chats in place of realtime;
     * openChat and closeChat cancel it.
     */
    internal var communityPollJob: Job? = null
    /**
     * Disconnect and reconnect timers of the current call, together with peerDisconnectJob and
     * networkReconnectJob below; cleanupCall cancels all three and sets them to null.
     */
    internal var iceDisconnectJob: Job? = null
    internal var peerDisconnectJob: Job? = null
    internal var networkReconnectJob: Job? = null
    /**
     * The pending six-second relay fallback from scheduleRelayFallback.
     */
    internal var relayFallbackJob: Job? = null
    /**
     * Cancelled along with the other call jobs when cleanupCall runs.
     */
    internal var videoQualityRestoreJob: Job? = null
    /**
     * True once ICE is limited to TURN relays. configureIce sets it, restartCallIce passes it back
     * into configureIce, and cleanupCall resets it.
     */
    @Volatile
    internal var relayFallbackActive = false
    /**
     * Highest signal id seen for the current call. It is sent as the cursor of callSignalsHttp so
     * that polls return only newer signals; startCall and cleanupCall reset it to 0.
     */
    @Volatile
    private var lastCallSignalId = 0L
    /**
     * Wall-clock time of the last ICE restart, used to keep restarts at least four seconds apart.
     */
    @Volatile
    private var lastIceRestartAt = 0L
    /**
     * Offer SDP from call.incoming, kept until the user accepts. acceptIncomingCallNow asks the
     * server for the pending call when it is still null.
     */
    private var pendingIncomingOffer: String? = null
    /**
     * Local candidates gathered before the server assigned a call id; flushLocalIce sends them
     * once call.ringing brings the id.
     */
    internal val pendingLocalIce = mutableListOf<IceCandidate>()
    /**
     * Remote candidates that arrive while an incoming call is still ringing, before the offer has
     * been applied. acceptIncomingCallNow adds them to WebRTC after preparing the connection.
     */
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
    /**
     * Maps each send in flight from client id to optimistic message id. handleChatMessage and
     * chat.updated events remove the entry and use the id to drop the placeholder row.
     */
    private val pendingOptimistic = mutableMapOf<String, Long>() // tempId -> sentAt (ms)
    private val pendingTextOutbound = linkedMapOf<String, Triple<Long, String, Int?>>() // tempId -> peer, content, expiresInSeconds
    private val pendingVoiceOutbound = linkedMapOf<String, PendingVoiceSend>() // tempId -> encrypted payload
    /**
     * Pairs of user id and chat id with a manageChatForMe request running. add returns false when
     * the pair is already present, which rejects a second request for the same chat.
     */
    internal val chatRemovalInProgress = mutableSetOf<Pair<Long, Long>>()
    // Confirmed chat removal results per conversation.
    private val confirmedChatRemovals = mutableMapOf<Pair<Long, Long>, ChatRemovalResult>()
    /**
     * Ids of comments known to be deleted. acceptComment and visibleComments consult it so that a
     * late load or event cannot bring one back.
     */
    private val deletedCommentIds = mutableSetOf<Long>()
    /**
     * The same record for media comments, consulted by acceptMediaComment and every media comment
     * load.
     */
    private val deletedMediaCommentIds = mutableSetOf<Long>()
    /**
     * Ids of comments already counted into post counters, so a comment seen both in an API
     * response and in a realtime event raises the counter only once.
     */
    private val seenCommentIds = mutableSetOf<Long>()
    /**
     * The same counting record for media comments.
     */
    private val seenMediaCommentIds = mutableSetOf<Long>()
    /**
     * null until the first communities request. It becomes false after a 404 so loadChats stops
     * asking, and true after any successful community response.
     */
    private var communitySupported: Boolean? = null
    /**
     * Invite token behind the community preview on screen; previews opened by public name set it
     * to null.
     */
    private var communityPreviewToken: String? = null
    /**
     * Source of optimistic ids for community chats: the first send gets -1, the next -2, and so
     * on.
     */
    private val tempIds = AtomicLong(-1)
    /**
     * ICE servers from the last callConfig response that listed at least one non-blank URL.
     */
    private var cachedIceServers: List<IceServerDto> = emptyList()
    /**
     * Maps the key of each recent call event without a signal id to the time it was seen;
     * isDuplicateCallEvent and cleanupCall access it only inside synchronized.
     */
    private val recentCallEventKeys = linkedMapOf<String, Long>()
    /**
     * For each pair of chat and user, the timer that clears a typing or recording indicator; a
     * newer event for the pair cancels and replaces it.
     */
    internal val chatActivityClearJobs = mutableMapOf<Pair<Long, Long>, Job>()
    /**
     * Last ICE connection state of the call; cleanupCall resets it to NEW.
     */
    @Volatile
    internal var lastIceState: PeerConnection.IceConnectionState? = null
    /**
     * Last peer connection state of the call; cleanupCall resets it to NEW.
     */
    @Volatile
    internal var lastPeerState: PeerConnection.PeerConnectionState? = null
    /**
     * Pairs of call id and signal id already handled. Insertion order lets handleCallEvent drop
     * the oldest pair once more than 2048 are kept.
     */
    private val receivedSignalIds = linkedSetOf<Pair<Long?, Long>>()
    /**
     * Post ids subscribed to realtime because they are in the feed. The post whose comments are
     * open stays subscribed even after it leaves this set.
     */
    internal val feedPostSubscriptions = mutableSetOf<Long>()
    /**
     * Local preferences that decide which notifications are hidden and whether reaction
     * notifications are shown.
     */
    private val socialUiPrefs = SocialUiPrefs(application)
    /**
     * The unfiltered notification list from the server and from events. updateNotifications
     * derives the shown list from it, so read marks can be applied to every item and filtered
     * again.
     */
    internal var rawNotifications: List<NotificationDto> = emptyList()

    /**
     * Internal so that helper functions elsewhere in the package can update it; it starts as
     * logged in when SessionStore already holds a session.
     */
    internal val _state = MutableStateFlow(AppUiState(loggedIn = sessionStore.isLoggedIn()))
    val state: StateFlow<AppUiState> = _state

    /**
     * The window of feed pages now in state, oldest first. Each page remembers its server offset
     * so paging can ask for the next or previous slice.
     */
    private val feedPages = ArrayDeque<FeedPage>()
    /**
     * Posts per request. A page that comes back with exactly this many posts sets feedHasMore.
     */
    private val feedPageSize = 20
    /**
     * Mentioned posts by username; refreshMainSurfaces and logout clear it.
     */
    private val mentionedPostsCache = mutableMapOf<String, List<PostDto>>()

    private data class PendingVoiceSend(val first: Long, val second: Long, val third: Int, val expiresInSeconds: Int?)
    /**
     * offset is the position of the page's first post in the server feed; ids keep the page's post
     * order so the feed can be rebuilt from pages.
     */
    private data class FeedPage(val offset: Int, val ids: List<Long>)

    init {
        RealtimeManager.init(application)
        // Mirrors the call-signal connection flag into state for the call screen.
        viewModelScope.launch { RealtimeManager.callConnected.collect { connected -> _state.update { it.copy(callSignalConnected = connected) } } }
        // Mirrors the event connection flag; startReconcileLoop reads it from state to choose its
        // polling interval.
        viewModelScope.launch { RealtimeManager.eventsConnected.collect { connected -> _state.update { current -> current.copy(
            realtimeConnected = connected
        ) } } }
        // Each time the app becomes visible with a session, startRealtime is called again.
        viewModelScope.launch {
            RealtimeManager.appVisible.collect { visible ->
                if (visible && sessionStore.isLoggedIn()) startRealtime()
            }
        }
        // Call signals pushed by realtime go through the same handler as the ones fetched by
        // startCallSignalPoll, so duplicates are filtered in one place.
        viewModelScope.launch { RealtimeManager.callEvents.collect { env -> handleCallEvent(env) } }
        // Timed messages leave the open chat and the lists when their time is up: a check each
        // second while one is shown.
        viewModelScope.launch {
            // distinctUntilChanged keeps the stream from restarting on every state change, and
            // collectLatest cancels the one-second loop as soon as no shown message or chat
            // preview has expires_at.
            state.map { s -> s.chatMessages.any { it.expires_at != null } || s.chats.any { it.last_message?.expires_at != null } }
                .distinctUntilChanged()
                .collectLatest { timed -> while (timed) { delay(1_000); pruneExpiredMessages() } }
        }
        viewModelScope.launch {
            RealtimeManager.userEvents.collect { env -> handleUserEvent(env) }
        }
        viewModelScope.launch {
            // Each network event starts realtime again in a child coroutine, so a slow start does
            // not hold up collection of the next event.
            RealtimeManager.networkEvents.collect {
                launch {
                    if (sessionStore.isLoggedIn()) startRealtime()
                }
            }
        }
        viewModelScope.launch {
            // Pending incoming calls from RealtimeManager are passed to CallSignalCollector, which
            // gets this view model.
            RealtimeManager.pendingIncomingCall.collect(CallSignalCollector(this@AppViewModel))
        }
        // No session but a recorded account deletion means a deletion logout did not finish;
        // logout erases that account's local data.
        if (!sessionStore.isLoggedIn() && sessionStore.deletionAccount() != null) {
            logout()
        } else if (sessionStore.isLoggedIn()) {
            startRealtime()
            loadMe()
            loadChats()
            // The remaining loads start 250 ms after the profile and chat requests; notifications
            // and own content follow a further 450 ms later.
            viewModelScope.launch { delay(250); loadFeed(); loadStories(); delay(450); loadNotifications(false); loadMyContent() }
            startReconcileLoop()
        } else {
            // Without a session only the public registration settings are needed.
            loadRegistrationSettings()
        }
    }

    /**
     * Writes the signed-in user id to the lynx_notification_delivery preferences under
     * own_user_id; apply writes it in the background.
     */
    fun rememberOwnNotificationIdentity(userId: Long) {
        app.getSharedPreferences("lynx_notification_delivery", Context.MODE_PRIVATE)
            .edit()
            .putLong("own_user_id", userId)
            .apply()
    }

    /**
     * Clears the banner text and resets its error flag.
     */
    fun clearMessage() {
        _state.value = _state.value.copy(message = null, messageIsError = false)
    }

    /**
     * Builds the device record sent with login and register. It holds the stored device id, a name
     * made from manufacturer and model with blank parts dropped ("Android device" when both are
     * blank), the platform, and the Android release with its SDK level.
     */
    private fun deviceInfo(): DeviceInfoRequest {
        val deviceId = sessionStore.deviceId()
        val name = listOf(Build.MANUFACTURER, Build.MODEL)
            .filter { !it.isBlank() }
            .joinToString(" ")
            .ifBlank { "Android device" }
        return DeviceInfoRequest(
            deviceId,
            name,
            "android",
            "Android ${Build.VERSION.RELEASE} · SDK ${Build.VERSION.SDK_INT}",
            "0.13.15",
        )
    }

    /**
     * Fetches the public registration settings. A failed, empty or throwing request leaves the
     * settings already in state.
     */
    fun loadRegistrationSettings() {
        viewModelScope.launch {
            try {
                val response = api.registrationSettings()
                if (response.isSuccessful && response.body() != null) {
                    _state.value = _state.value.copy(registrationSettings = response.body()!!)
                }
            } catch (e: Exception) {
                // Settings stay as they were when the request fails.
            }
        }
    }

    /**
     * Asks the server to send a registration code to an email address or a phone. The kind "phone"
     * picks the phone wording of the prompt; any other kind gets the email wording.
     */
    fun requestRegistrationCode(
        kind: String,
        target: String,
        onSuccess: (AuthChallengeResponse) -> Unit,
    ) {
        // A blank target is refused locally and no request is sent.
        if (target.isBlank()) {
            setMessage(if (kind == "phone") "Введи номер телефона" else "Введи email")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.requestAuthChallenge(
                    AuthChallengeRequest(kind, target.trim(), "register")
                )
                if (response.isSuccessful && response.body() != null) {
                    val challenge = response.body()!!
                    // When the server returns a debug_code it is shown in the banner, and
                    // onSuccess still runs with the challenge.
                    if (!challenge.debug_code.isNullOrBlank()) {
                        setMessage("DEV-код Lynx: ${challenge.debug_code}")
                    }
                    onSuccess(challenge)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Checks a registration code against its challenge and passes the verification response to
     * onSuccess; busy is set for the whole request.
     */
    fun verifyRegistrationCode(
        challengeId: String,
        code: String,
        onSuccess: (AuthChallengeVerifyResponse) -> Unit,
    ) {
        // Codes shorter than four characters are refused locally; the length is measured before
        // trimming.
        if (code.length < 4) {
            setMessage("Введи код подтверждения")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.verifyAuthChallenge(
                    AuthChallengeVerifyRequest(challengeId, code.trim())
                )
                if (response.isSuccessful && response.body() != null) {
                    onSuccess(response.body()!!)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Starts the background RealtimeService and the RealtimeManager connection. Any Throwable
     * becomes a banner message instead of reaching the caller.
     */
    private fun startRealtime() {
        try {
            RealtimeService.start(app)
            RealtimeManager.start()
        } catch (e: Throwable) {
            _state.value = _state.value.copy(
                message = "Не удалось запустить фоновые сообщения: ${e.message ?: "ошибка"}"
            )
        }
    }

    /**
     * Signs in with an identifier and password; blank input is refused without a request.
     */
    fun login(identifier: String, password: String, onSuccess: () -> Unit) {
        if (identifier.isBlank() || password.isBlank()) {
            setMessage("Заполни способ входа и пароль")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.login(
                    LoginRequest(
                        identifier = identifier.trim(),
                        password = password,
                        device = deviceInfo()
                    )
                )
                if (response.isSuccessful) {
                    val body = response.body()!!
                    // The tokens are saved before any other request, so the loads below already
                    // use the new session.
                    sessionStore.save(body.access_token, body.refresh_token)
                    _state.value = _state.value.copy(
                        loggedIn = true,
                        me = body.user,
                        message = null
                    )
                    // After a successful sign-in, starts realtime and every first load and then
                    // the reconcile loop; onSuccess runs only after all of them have been started.
                    startRealtime()
                    loadFeed()
                    loadStories()
                    loadChats()
                    loadMyContent()
                    loadNotifications(false)
                    loadAuthSessions()
                    startReconcileLoop()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Creates an account after local checks against the registration settings in state. Closed
     * mode refuses, invite mode needs a code, and require_verified_identity needs a verification
     * token.
     */
    fun register(
        inviteCode: String,
        verificationToken: String,
        username: String,
        displayName: String,
        password: String,
        onSuccess: () -> Unit
    ) {
        val settings = _state.value.registrationSettings
        if (settings.registration_mode == "closed") {
            setMessage("Регистрация сейчас закрыта")
            return
        }
        if (settings.registration_mode == "invite" && inviteCode.isBlank()) {
            setMessage("Нужен invite-код")
            return
        }
        if (settings.require_verified_identity && verificationToken.isBlank()) {
            setMessage("Сначала подтверди email или телефон")
            return
        }
        // The password needs at least eight characters; the username only has to be non-blank at
        // this point.
        if (username.isBlank() || password.length < 8) {
            setMessage("Нужны username и пароль минимум 8 символов")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                // The invite code is trimmed and upper-cased in the root locale; the username is
                // trimmed and loses one leading "@".
                val response = api.register(
                    RegisterRequest(
                        invite_code = inviteCode.trim().uppercase(Locale.ROOT),
                        verification_token = verificationToken,
                        username = username.trim().removePrefix("@"),
                        password = password,
                        display_name = displayName.trim(),
                        device = deviceInfo()
                    )
                )
                if (response.isSuccessful) {
                    val body = response.body()!!
                    sessionStore.save(body.access_token, body.refresh_token)
                    _state.value = _state.value.copy(
                        loggedIn = true,
                        me = body.user,
                        message = null
                    )
                    // The same start-up sequence as login, except that stories are not loaded
                    // here.
                    startRealtime()
                    loadFeed()
                    loadChats()
                    loadMyContent()
                    loadNotifications(false)
                    loadAuthSessions()
                    startReconcileLoop()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Reloads the signed-in user. Only one request runs at a time, a 401 logs out, and network
     * failures are ignored.
     */
    fun loadMe() {
        if (loadMeJob?.isActive == true) {
            return
        }
        loadMeJob = viewModelScope.launch {
            try {
                val response = api.me()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(me = response.body())
                } else if (response.code() == 401) {
                    logout()
                }
            } catch (_: Exception) {
                // Network failures leave the current state unchanged.
            } finally {
                loadMeJob = null
            }
        }
    }

    /**
     * Saves display name, bio and username. A blank display name is refused, and the username is
     * trimmed and loses a leading "@"; a null username is sent as null.
     */
    fun updateProfile(displayName: String, bio: String, username: String?, onSuccess: () -> Unit) {
        if (displayName.trim().isBlank()) { setMessage("Имя не может быть пустым"); return }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.updateMe(ProfileUpdateRequest(displayName.trim(), bio.trim(), username?.trim()?.removePrefix("@")))
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(me = response.body(), message = "Профиль обновлён")
                    loadFeed(_state.value.feedScope)
                    loadChats()
                    loadMyContent()
                    onSuccess()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
            finally { setBusy(false) }
        }
    }

    /**
     * Changes the password. The new password needs eight characters and must equal the
     * confirmation; both checks run before any request.
     */
    fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String, onSuccess: () -> Unit = {}) {
        if (newPassword.length < 8) { setMessage("Новый пароль должен быть минимум 8 символов"); return }
        if (newPassword != confirmPassword) { setMessage("Новые пароли не совпадают"); return }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.changePassword(PasswordChangeRequest(currentPassword, newPassword))
                if (response.isSuccessful) {
                    val body = response.body()!!
                    // Store the new tokens and reconnect realtime with them
                    sessionStore.save(body.access_token, body.refresh_token)
                    // Realtime is stopped and started again so its connection picks up the tokens
                    // just saved.
                    RealtimeManager.stop(); startRealtime()
                    _state.value = _state.value.copy(message = "Пароль изменён. Старые сессии отключены")
                    onSuccess()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
            finally { setBusy(false) }
        }
    }

    /**
     * Loads the list of active sessions. It is skipped with no session or while a load is already
     * running.
     */
    fun loadAuthSessions() {
        if (!sessionStore.isLoggedIn() || authSessionsJob?.isActive == true) return
        // Captured so the response is dropped if logout happens while the request runs.
        val generation = sessionGeneration
        val job = viewModelScope.launch {
            try {
                val response = api.authSessions()
                // Ignore results that arrive after the session has changed
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) _state.value = _state.value.copy(authSessions = response.body().orEmpty())
                else setMessage(response.errorText())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                // Clear the reference only if it still points to this job
                if (authSessionsJob === currentCoroutineContext()[Job]) authSessionsJob = null
            }
        }
        // Stored so that the revoke methods can cancel this load; the finally block clears the
        // field only if it still holds this job.
        authSessionsJob = job
    }

    // Results that arrive after the session generation has changed are dropped.
    fun revokeAuthSession(sessionId: String) {
        // Refuses while another action is busy, and refuses to revoke the entry that state marks
        // as the current session.
        if (_state.value.busy || _state.value.authSessions.any { it.id == sessionId && it.current }) return

        val generation = sessionGeneration
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.revokeSession(sessionId)
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    // The server body reports whether the revoked session was this device's own;
                    // in that case the app logs out.
                    if (response.body()?.get("current") == true) {
                        logout()
                    } else {
                        // Cancelling a running load keeps an older list from overwriting the
                        // filtered one.
                        authSessionsJob?.cancel()
                        _state.value = _state.value.copy(authSessions = _state.value.authSessions.filterNot { it.id == sessionId })
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                if (generation == sessionGeneration) setBusy(false)
            }
        }
    }

    /**
     * Ends every session but this one and keeps only the entry marked current in the local list.
     */
    fun revokeOtherAuthSessions() {
        if (_state.value.busy) return

        val generation = sessionGeneration
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.revokeOtherSessions()
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    authSessionsJob?.cancel()
                    // Same cancel-then-filter order as in revokeAuthSession, so the local list
                    // keeps only the current entry.
                    _state.value = _state.value.copy(authSessions = _state.value.authSessions.filter { it.current })
                    setMessage("Остальные сеансы завершены", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            } finally {
                if (generation == sessionGeneration) setBusy(false)
            }
        }
    }

    /**
     * Marks a device as trusted or not, and on success updates the device flag of every listed
     * session that uses that device id.
     */
    fun setAuthDeviceTrusted(deviceId: String, trusted: Boolean) {
        val generation = sessionGeneration
        viewModelScope.launch {
            try {
                val response = api.trustDevice(deviceId, SessionTrustRequest(trusted))
                if (generation != sessionGeneration) return@launch
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(authSessions = _state.value.authSessions.map { session ->
                        if (session.device.id == deviceId) session.copy(device = session.device.copy(trusted = trusted)) else session
                    })
                } else setMessage(response.errorText())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == sessionGeneration) setMessage(networkError(e))
            }
        }
    }

    /**
     * Загружает первую страницу ленты и раскладывает полученные посты
     * по страницам feedPages. При retainWindow уже показанные посты
     * остаются после новых.
     */
    fun loadFeed(
        scope: String = _state.value.feedScope,
        force: Boolean = false,
        retainWindow: Boolean = false,
    ) {
        // Не перезапускаем ту же ленту, пока идет прежняя загрузка
        // или уже открыто больше одной страницы.
        if (!force && scope == _state.value.feedScope &&
            (feedLoadJob?.isActive == true || feedPages.size > 1)
        ) return

        // Новый токен позволяет безопасно отбросить бывший старт/возврат,
        // даже если cancel() опоздает на микротик уже пришедшему coroutine.
        val requestId = ++feedLoadGeneration
        // Captured so that a response landing after logout or an account switch is dropped even
        // when the feed generation still matches.
        val launchedSessionGeneration = sessionGeneration
        // Cancelling alone is not enough; requestId is still checked after the response, because a
        // job may resume just after cancel.
        feedLoadJob?.cancel()

        // Switching scope empties the list at once, while reloading the same scope keeps the old
        // posts until the response replaces them.
        _state.value = _state.value.copy(
            feedScope = scope,
            feedPageError = false,
            refreshing = true,
            feedPaging = false,
            // Для той же ленты уже показанные посты остаются до ответа сервера.
            feed = if (_state.value.feedScope == scope) _state.value.feed else emptyList(),
        )

        feedLoadJob = viewModelScope.launch {
            try {
                val response = api.feed(scope, feedPageSize, 0)
                // Three guards: a newer feed request, a session change, or a logout each discard
                // this response.
                if (requestId != feedLoadGeneration || launchedSessionGeneration != sessionGeneration || !sessionStore.isLoggedIn()) {
                    return@launch
                }
                if (response.isSuccessful) {
                    val loadedPage = response.body().orEmpty()
                    // With retainWindow, fresh posts come first, duplicates keep their first
                    // occurrence, and the list is cut at 120 posts. Example: 20 new posts, 5 of
                    // which are among 100 shown ones, give 115 posts.
                    val loadedFeed = if (retainWindow) {
                        // Новые посты впереди, без повторов, не больше шести страниц.
                        val seen = HashSet<Long>()
                        (loadedPage + _state.value.feed)
                            .filter { seen.add(it.id) }
                            .take(feedPageSize * 6)
                    } else loadedPage
                    // The window is rebuilt from the merged list in slices of 20 with offsets 0,
                    // 20, 40 and so on. This assumes the kept posts continue the first page in
                    // server order.
                    feedPages.clear()
                    loadedFeed.chunked(feedPageSize).forEachIndexed { index, fragment ->
                        feedPages.add(FeedPage(index * feedPageSize, fragment.map { it.id }))
                    }
                    // An empty feed still gets one page at offset 0, so loadFeedPage can read
                    // first and last.
                    if (feedPages.isEmpty()) feedPages.add(FeedPage(0, emptyList()))
                    // feedHasMore depends only on the page just fetched; feedHasPrevious is false
                    // because the window now starts at offset 0.
                    _state.value = _state.value.copy(
                        feed = loadedFeed,
                        feedHasMore = loadedPage.size == feedPageSize,
                        feedHasPrevious = false,
                    )
                    // Realtime subscriptions follow the posts now in the feed.
                    syncFeedSubscriptions(loadedFeed.map { it.id }.toSet())
                } else if (response.code() == 401) {
                    logout()
                } else {
                    _state.value = _state.value.copy(feedPageError = true)
                }
            } catch (cause: CancellationException) {
                // Отмена означает новый запрос, а не сетевой сбой.
                throw cause
            } catch (_: Exception) {
                // Only the newest request may flag an error, so a failure of a superseded load
                // cannot overwrite the result of its successor.
                if (requestId == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedPageError = true)
                }
            } finally {
                // Only the newest request may end the refreshing state.
                if (requestId == feedLoadGeneration) {
                    _state.value = _state.value.copy(refreshing = false)
                }
            }
        }
    }

    /**
     * Uploads a new profile picture and stores the returned user. A Uri that cannot be opened
     * raises inside the try and ends with the same banner as a network failure.
     */
    fun uploadAvatar(uri: Uri) {
        viewModelScope.launch {
            setBusy(true)
            try {
                val part = mediaPartFromUri(app, uri, "avatar")
                    ?: error("Не удалось открыть фото")
                val response = api.uploadAvatar(part)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        me = response.body(),
                        message = "Фото профиля обновлено",
                    )
                    // Feed, chats and own content are loaded again after the picture changes.
                    loadFeed()
                    loadChats()
                    loadMyContent()
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally { setBusy(false) }
        }
    }

    /**
     * Loads the page before or after the current window. It does nothing while a feed request or
     * refresh runs, when no window exists, or when the server reported no more pages in that
     * direction.
     */
    fun loadFeedPage(before: Boolean) {
        if (feedLoadJob?.isActive == true || feedPages.isEmpty() || _state.value.refreshing) return
        val current = _state.value
        if (if (before) !current.feedHasPrevious else !current.feedHasMore) return
        // Example: a window starting at offset 40 asks for offset 20 when paging back, and a first
        // page at offset 10 asks for offset 0 after coerceAtLeast.
        val offset = if (before) {
            (feedPages.first().offset - feedPageSize).coerceAtLeast(0)
        } else {
            // Example: a last page at offset 100 holding 20 ids asks for offset 120 next.
            feedPages.last().let { it.offset + it.ids.size }
        }
        // Paging takes a new feed generation too, so a later loadFeed or logout makes this
        // response stale.
        val generation = ++feedLoadGeneration
        val sessionGeneration = this.sessionGeneration
        val scope = current.feedScope
        // The captured current snapshot is reused here, so feedPaging and feedPageError change
        // together before the request starts.
        _state.value = current.copy(feedPaging = true, feedPageError = false)
        feedLoadJob = viewModelScope.launch {
            try {
                val response = api.feed(scope, feedPageSize, offset)
                if (generation != feedLoadGeneration || sessionGeneration != this@AppViewModel.sessionGeneration || !sessionStore.isLoggedIn()) return@launch
                if (!response.isSuccessful) {
                    if (response.code() == 401) {
                        logout()
                    } else {
                        _state.value = _state.value.copy(feedPageError = true)
                    }
                    return@launch
                }
                val loaded = response.body().orEmpty()
                val ids = loaded.map { it.id }
                // A page loaded backwards goes in front of the window, and one loaded forwards
                // goes at the end.
                if (before) {
                    feedPages.addFirst(FeedPage(offset, ids))
                } else {
                    feedPages.addLast(FeedPage(offset, ids))
                }
                // Keep at most six pages, dropping the one farthest from the loading direction.
                if (feedPages.size > 6) {
                    if (before) feedPages.removeLast() else feedPages.removeFirst()
                }
                // Post objects come from the old feed plus the new page; the ids collected from
                // the pages decide order and membership, and distinct drops a post that appears in
                // two pages.
                val byId = (_state.value.feed + loaded).associateBy { it.id }
                val orderedIds = feedPages.flatMap { it.ids }.distinct()
                val feed = orderedIds.mapNotNull { byId[it] }
                // After loading backwards, feedHasMore stays true because the page dropped at the
                // far end can be loaded again. feedHasPrevious is true while the window does not
                // start at offset 0. Example: after a seventh forward page the window starts at
                // 20, so it is true.
                _state.value = _state.value.copy(
                    feed = feed,
                    feedHasMore = before || loaded.size == feedPageSize,
                    feedHasPrevious = feedPages.first().offset > 0,
                )
                // Posts that fell out of the window lose their realtime subscription.
                syncFeedSubscriptions(feed.map { it.id }.toSet())
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                if (generation == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedPageError = true)
                }
            } finally {
                if (generation == feedLoadGeneration) {
                    _state.value = _state.value.copy(feedPaging = false)
                }
            }
        }
    }

    /**
     * Publishes a post with text and up to ten media items; nothing happens when no user is
     * loaded.
     */
    fun createPost(text: String, mediaUris: List<Uri>, onSuccess: () -> Unit) {
        val originatingUserId = _state.value.me?.id ?: return
        val clean = text.trim()
        // Duplicate Uris are removed before counting, so picking the same photo twice counts once.
        val selected = mediaUris.distinct()
        if (clean.isBlank() && selected.isEmpty()) {
            setMessage("Добавь текст или медиа")
            return
        }
        if (selected.size > 10) {
            setMessage("Можно добавить до 10 фотографий")
            return
        }
        // A video has to be published alone: two or more items where any one has a video MIME type
        // are refused.
        if (selected.size > 1 && selected.any { app.contentResolver.getType(it).orEmpty().startsWith("video/") }) {
            setMessage("Видео публикуется отдельно")
            return
        }

        viewModelScope.launch {
            setBusy(true)
            try {
                // Media are uploaded one at a time in selection order. A failed upload shows its
                // error and ends the whole post, so no post is created from a partial set.
                val mediaIds = selected.map { uri ->
                    val part = mediaPartFromUri(app, uri, "post")
                        ?: error("Не удалось открыть медиа")
                    val upload = api.uploadPostMedia(part)
                    if (!upload.isSuccessful) {
                        setMessage(upload.errorText())
                        return@launch
                    }
                    val body = upload.body() ?: error("Сервер не вернул медиа")
                    // Drop the result if the signed-in user changed meanwhile.
                    if (_state.value.me?.id != originatingUserId) return@launch
                    body.id
                }
                // Checked again after the loop and after the create call, so a response for a user
                // who signed out or switched accounts changes nothing.
                if (_state.value.me?.id != originatingUserId) return@launch

                // The first media id goes into the single-media field and every id into the list,
                // in upload order; a text-only post sends null and an empty list.
                val response = api.createPost(PostCreateRequest(clean, mediaIds.firstOrNull(), mediaIds))
                if (_state.value.me?.id != originatingUserId) return@launch
                if (response.isSuccessful) {
                    loadFeed()
                    loadMe()
                    loadMyContent()
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Toggles the signed-in user's like on a post and patches every list that may show it.
     */
    fun toggleLike(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleLike(postId)
                if (!response.isSuccessful) {
                    setMessage(response.errorText())
                    return@launch
                }
                val result = response.body() ?: return@launch
                // The server count is used when present; otherwise the old count moves by one and
                // never drops below zero. Example: 4 likes and liked=true give 5; 0 likes and
                // liked=false stay at 0.
                fun update(post: PostDto) = if (post.id == postId) post.copy(
                    likes = result.likes ?: (post.likes + if (result.liked) 1 else -1).coerceAtLeast(0),
                    liked_by_me = result.liked,
                ) else post
                _state.value = _state.value.let {
                    it.copy(
                        feed = it.feed.map(::update),
                        myPosts = it.myPosts.map(::update),
                        viewedProfilePosts = it.viewedProfilePosts.map(::update),
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Opens the comment sheet for a post. The post header is looked up in the feed, own posts and
     * the viewed profile's posts, and stays null when the post is in none of them.
     */
    fun openComments(postId: Long) {
        val meta =
            (_state.value.feed + _state.value.myPosts + _state.value.viewedProfilePosts)
                .firstOrNull { it.id == postId }
        // The previous comment post is unsubscribed only if the feed does not need that
        // subscription.
        _state.value.commentsPostId?.takeIf { it !in feedPostSubscriptions }
            ?.also(RealtimeManager::unsubscribePost)
        _state.value =
            _state.value.copy(
                commentsPostId = postId,
                commentsPost = meta,
                comments = emptyList(),
            )
        // The post stays subscribed while the sheet is open, so live comment events reach
        // acceptComment.
        RealtimeManager.subscribePost(postId)
        loadComments(postId)
    }

    /**
     * Closes the comment sheet, keeping the realtime subscription if the post is still in the
     * feed.
     */
    fun closeComments() {
        _state.value.commentsPostId?.takeIf { it !in feedPostSubscriptions }
            ?.also(RealtimeManager::unsubscribePost)
        _state.value = _state.value.copy(
            commentsPostId = null,
            commentsPost = null,
            comments = emptyList(),
        )
    }

    /**
     * Subscribes posts that joined the feed and unsubscribes those that left, except the post
     * whose comments are open. Example: subscribed {1,2,3}, new ids {2,3,4}, comments open on 1:
     * nothing is unsubscribed, 4 is subscribed and the set becomes {2,3,4}.
     */
    private fun syncFeedSubscriptions(postIds: Set<Long>) {
        val commentsPostId = _state.value.commentsPostId
        (feedPostSubscriptions - postIds).forEach { postId ->
            if (postId != commentsPostId) RealtimeManager.unsubscribePost(postId)
        }
        (postIds - feedPostSubscriptions).forEach(RealtimeManager::subscribePost)
        feedPostSubscriptions.clear()
        feedPostSubscriptions.addAll(postIds)
    }

    /**
     * Loads the comments of the given post, or of the open one when no id is passed; it needs a
     * signed-in user.
     */
    fun loadComments(postId: Long? = null) {
        val targetPostId = postId ?: _state.value.commentsPostId ?: return
        val viewerId = _state.value.me?.id ?: return
        viewModelScope.launch {
            try {
                val response = api.comments(targetPostId)
                val current = _state.value
                // A response for another account or for a post whose sheet has since changed is
                // dropped.
                if (current.me?.id != viewerId || current.commentsPostId != targetPostId) {
                    return@launch
                }
                if (response.isSuccessful) {
                    // Deleted comments are filtered out, and every id shown is remembered so a
                    // later realtime copy does not raise the counter again.
                    val visible = visibleComments(response.body().orEmpty())
                    seenCommentIds.addAll(visible.map { it.id })
                    _state.value = _state.value.copy(comments = visible)
                } else {
                    setMessage(errorText(response))
                }
            } catch (exception: Exception) {
                // A failed load leaves the current comments in place.
            }
        }
    }

    /**
     * Posts a comment or a reply, chosen by parentId, to the post whose sheet is open; blank text
     * is ignored.
     */
    fun addComment(text: String, parentId: Long? = null) {
        val postId = _state.value.commentsPostId ?: return
        val viewerId = _state.value.me?.id ?: return
        val body = text.trim()
        if (body.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createComment(postId, CommentCreateRequest(body, parentId))
                val current = _state.value
                if (current.me?.id != viewerId) return@launch
                if (response.isSuccessful) {
                    // The returned comment goes through acceptComment, the same path as realtime
                    // events, so the counter rises once whichever copy arrives first.
                    response.body()?.let { savedPost ->
                        acceptComment(savedPost, savedPost.comments_count)
                    }
                } else {
                    setMessage(errorText(response))
                }
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            }
        }
    }

    /**
     * Drops deleted comments and turns replies whose parent was deleted into top-level comments by
     * clearing parent_id.
     */
    private fun visibleComments(comments: List<CommentDto>): List<CommentDto> =
        comments.filterNot { it.id in deletedCommentIds }.map { comment ->
            if (comment.parent_id in deletedCommentIds) {
                comment.copy(parent_id = null)
            } else {
                comment
            }
        }

    /**
     * Returns the post with a new comment count when ids match. A server count wins; otherwise the
     * old count moves by delta, floored at zero. Example: count null, delta -1 and 0 comments give
     * 0.
     */
    private fun updateCommentCount(
        postId: Long,
        count: Int?,
        delta: Int,
        post: PostDto,
    ): PostDto =
        if (post.id == postId) {
            post.copy(comments = (count ?: (post.comments + delta)).coerceAtLeast(0))
        } else {
            post
        }

    /**
     * Applies the same count change to the feed, own posts, viewed profile posts, saved posts and
     * the post header of the open sheet.
     */
    private fun updatePostCommentCount(postId: Long, count: Int?, delta: Int = 0) {
        val existing = _state.value
        _state.value = existing.copy(
            feed = existing.feed.map { updateCommentCount(postId, count, delta, it) },
            myPosts = existing.myPosts.map { updateCommentCount(postId, count, delta, it) },
            viewedProfilePosts = existing.viewedProfilePosts.map {
                updateCommentCount(postId, count, delta, it)
            },
            savedPosts = existing.savedPosts.map { updateCommentCount(postId, count, delta, it) },
            commentsPost = existing.commentsPost?.let {
                updateCommentCount(postId, count, delta, it)
            },
        )
    }

    /**
     * Adds or refreshes one comment from any source. Known-deleted ids are ignored, the comment
     * moves to the top of the open sheet, and can_delete stays true if either copy allowed
     * deleting.
     */
    private fun acceptComment(comment: CommentDto, count: Int?) {
        if (comment.id in deletedCommentIds) return
        val added = seenCommentIds.add(comment.id)
        if (_state.value.commentsPostId == comment.post_id) {
            val existing = _state.value.comments.firstOrNull { it.id == comment.id }
            val visible = visibleComments(
                listOf(
                    comment.copy(
                        can_delete = comment.can_delete || existing?.can_delete == true,
                    ),
                )
            ).first()
            _state.value = _state.value.copy(
                comments = listOf(visible) + _state.value.comments.filterNot { it.id == comment.id },
            )
        }
        // The counter changes only with a server count or for a first sighting. Example: with no
        // count, a new id raises 3 to 4, and the same id arriving again leaves 4.
        if (count != null || added) {
            updatePostCommentCount(comment.post_id, count, if (added) 1 else 0)
        }
    }

    /**
     * Records a deletion and refreshes the open sheet, where visibleComments also lifts replies of
     * the deleted comment to the top level; the count falls by one only the first time this id is
     * recorded.
     */
    private fun applyCommentDeleted(commentId: Long, postId: Long, count: Int?) {
        val added = deletedCommentIds.add(commentId)
        if (_state.value.commentsPostId == postId) {
            _state.value = _state.value.copy(
                comments = visibleComments(_state.value.comments),
            )
        }
        if (count != null || added) {
            updatePostCommentCount(postId, count, if (added) -1 else 0)
        }
    }

    /**
     * Deletes a comment and reports the outcome through completion exactly once: false right away
     * with no user, otherwise from the finally block, which also runs on cancellation.
     */
    fun deleteComment(commentId: Long, completion: (Boolean) -> Unit) {
        val userId = _state.value.me?.id ?: run {
            completion(false)
            return
        }
        viewModelScope.launch {
            var success = false
            try {
                val response = api.deleteComment(commentId)
                // Ignore the result if another account is signed in by now
                if (_state.value.me?.id == userId) {
                    val body = response.body()
                    // Success requires ok=true and a post_id, since the post id is needed to
                    // adjust the right counter.
                    if (response.isSuccessful && body?.ok == true && body.post_id != null) {
                        applyCommentDeleted(commentId, body.post_id, body.comments_count)
                        success = true
                    } else {
                        setMessage(response.errorText())
                    }
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Exception) {
                if (_state.value.me?.id == userId) {
                    setMessage(networkError(e))
                }
            } finally {
                completion(success)
            }
        }
    }

    /**
     * Toggles a like on a comment in the open sheet; failures and empty bodies are ignored. The
     * count falls back to plus or minus one, floored at zero, when the server gives none.
     */
    fun toggleCommentLike(commentId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleCommentLike(commentId)
                if (!response.isSuccessful) return@launch
                val body = response.body() ?: return@launch
                val updated = _state.value.comments.map {
                    if (it.id == commentId) it.copy(
                        liked_by_me = body.liked,
                        likes = body.likes
                            ?: (it.likes + if (body.liked) 1 else -1).coerceAtLeast(0)
                    ) else it
                }
                _state.value = _state.value.copy(comments = updated)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Loads contacts; a 401 logs out and other failures show the server error.
     */
    fun loadContacts() {
        viewModelScope.launch {
            try {
                val response = api.contacts()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(contacts = response.body() ?: emptyList())
                } else if (response.code() == 401) {
                    logout()
                } else {
                    setMessage(response.errorText())
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Searches users after a 300 ms pause. Each call cancels the previous search and clears old
     * results first.
     */
    fun searchUsers(query: String) {
        val search = query.trim().removePrefix("@")
        userSearchJob?.cancel()
        _state.value = _state.value.copy(searchResults = emptyList())
        // The query is trimmed and one leading "@" is removed before the length check. Example:
        // "@ab" leaves "ab" with two characters, so results stay empty and no request is sent.
        if (search.length < 3) return
        userSearchJob = viewModelScope.launch {
            // Debounce while the user is typing
            delay(300L)
            try {
                val response = api.searchUsers(search)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(searchResults = response.body() ?: emptyList())
                }
            } catch (c: CancellationException) {
                throw c
            } catch (_: Exception) {
            }
        }
    }

    fun clearSearch() {
        userSearchJob?.cancel()
        _state.value = _state.value.copy(searchResults = emptyList())
    }

    /**
     * Opens a profile by username, falling back to a community of that name. requestId makes the
     * most recent open the only one that can write state.
     */
    fun openUserProfile(username: String) {
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        val previousState = _state.value
        // The name is compared without case so a refresh of the same profile can keep its lists on
        // server errors.
        val sameProfile = previousState.viewedProfile?.username.equals(cleanUsername, ignoreCase = true)
        val requestId = ++viewedProfileRequest
        viewedProfileJob?.cancel()
        _state.value = _state.value.copy(viewedProfileRefreshing = true)
        viewedProfileJob = viewModelScope.launch {
            try {
                val userResponse = api.user(cleanUsername)
                // Results of a superseded request are dropped.
                if (requestId != viewedProfileRequest || !_state.value.loggedIn) return@launch
                if (!userResponse.isSuccessful) {
                    // A 404 for the user means the name may belong to a community. A member sees
                    // the chat and a visitor gets the preview; if that lookup also fails, the user
                    // lookup's error is shown.
                    if (userResponse.code() == 404) {
                        val communityResponse = api.resolveCommunity(cleanUsername)
                        if (requestId != viewedProfileRequest) return@launch
                        if (communityResponse.isSuccessful && communityResponse.body() != null) {
                            communityPreviewToken = null
                            val community = communityResponse.body()!!
                            if (community.my_role != "visitor") openChat(community.chat()) else _state.value = _state.value.copy(publicCommunityPreview = community)
                        } else setMessage(userResponse.errorText())
                    } else {
                        setMessage(userResponse.errorText())
                    }
                    return@launch
                }
                // Posts and albums are requested in parallel, and both results are awaited before
                // the single state write.
                val postsDeferred = async { api.userPosts(cleanUsername) }
                val albumsDeferred = async { api.userAlbums(cleanUsername) }
                val postsResponse = postsDeferred.await()
                val albumsResponse = albumsDeferred.await()
                if (requestId != viewedProfileRequest || !_state.value.loggedIn) return@launch
                // On server errors the lists already shown for the same profile are kept.
                val posts = if (postsResponse.isSuccessful) postsResponse.body().orEmpty()
                else if (sameProfile && postsResponse.code() >= 500) previousState.viewedProfilePosts
                else emptyList()

                val albums = if (albumsResponse.isSuccessful) albumsResponse.body().orEmpty()
                else if (sameProfile && albumsResponse.code() >= 500) previousState.viewedAlbums
                else emptyList()
                _state.value = _state.value.copy(
                    viewedProfile = userResponse.body(),
                    viewedProfilePosts = posts,
                    viewedAlbums = albums
                )
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                if (requestId == viewedProfileRequest) {
                    setMessage(networkError(exception))
                }
            } finally {
                // Only the newest request ends the refreshing state, so a cancelled one cannot
                // hide the spinner of its successor.
                if (requestId == viewedProfileRequest) _state.value = _state.value.copy(viewedProfileRefreshing = false)
            }
        }
    }

    fun closeUserProfile() {
        // The increment makes any profile response still in flight stale.
        viewedProfileRequest++
        viewedProfileJob?.cancel()
        _state.value = _state.value.copy(
            viewedProfile = null,
            viewedProfileRefreshing = false,
            viewedProfilePosts = emptyList(),
            viewedAlbums = emptyList()
        )
    }

    /**
     * Follows or unfollows the viewed profile and adjusts its follower count by one, never below
     * zero, from the profile captured when the call was made.
     */
    fun toggleViewedFollow() {
        val viewed = _state.value.viewedProfile ?: return
        viewModelScope.launch {
            try {
                val response = api.toggleFollow(viewed.username)
                if (!response.isSuccessful) return@launch
                // The new state is read from the "following" key of the response; a missing or
                // non-boolean value changes nothing.
                val following = (response.body()?.get("following") as? Boolean) ?: return@launch
                val nextFollowers = (viewed.followers + if (following) 1 else -1).coerceAtLeast(0)
                _state.value = _state.value.copy(
                    viewedProfile = viewed.copy(followers = nextFollowers, is_following = following),
                )
                // After an unfollow, drop that user's posts from the feed.
                if (!following) {
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { it.author?.id == viewed.id },
                    )
                }
                // The forced reload runs whether the user followed or unfollowed.
                loadFeed(force = true)
            } catch (e: Exception) {
                // Failures leave the state unchanged.
            }
        }
    }

    /**
     * Reloads the profile, own posts and albums, and notifications together, then starts chat and
     * story loads. It is skipped while a refresh runs, though the mentions cache is cleared even
     * then.
     */
    fun refreshMainSurfaces() {
        mentionedPostsCache.clear()
        if (_state.value.profileRefreshing) return
        viewModelScope.launch {
            _state.value = _state.value.copy(profileRefreshing = true)
            try {
                // The four requests run one after another. A thrown exception skips the rest,
                // keeps all previous values and also skips the chat and story loads.
                val meRequest = api.me()
                val myPostsRequest = api.myPosts()
                val myAlbumsRequest = api.myAlbums()
                val notificationsRequest = api.notifications()

                val me = if (meRequest.isSuccessful) meRequest.body() else _state.value.me
                val myPosts =
                    if (myPostsRequest.isSuccessful) myPostsRequest.body().orEmpty() else _state.value.myPosts
                val myAlbums =
                    if (myAlbumsRequest.isSuccessful) myAlbumsRequest.body().orEmpty() else _state.value.myAlbums

                _state.value = _state.value.copy(me = me, myPosts = myPosts, myAlbums = myAlbums)

                if (notificationsRequest.isSuccessful) {
                    updateNotifications(notificationsRequest.body()?.items.orEmpty())
                }

                loadChats()
                loadStories()
            } catch (e: Exception) {
                // Failures keep the previous values.
            } finally {
                _state.value = _state.value.copy(profileRefreshing = false)
            }
        }
    }

    /**
     * Reopens the viewed profile by username unless a profile refresh is already running.
     */
    fun refreshViewedProfile() {
        if (_state.value.viewedProfileRefreshing) return
        val username = _state.value.viewedProfile?.username ?: return
        openUserProfile(username)
    }

    /**
     * Loads own posts and albums in sequence; a failed list keeps the one already in state.
     */
    fun loadMyContent() {
        viewModelScope.launch {
            try {
                val postsResponse = api.myPosts()
                val albumsResponse = api.myAlbums()
                val posts = if (postsResponse.isSuccessful) postsResponse.body().orEmpty() else _state.value.myPosts
                val albums = if (albumsResponse.isSuccessful) albumsResponse.body().orEmpty() else _state.value.myAlbums
                _state.value = _state.value.copy(myPosts = posts, myAlbums = albums)
            } catch (e: Exception) {
                // Failures keep the previous values.
            }
        }
    }

    /**
     * Returns posts that mention a user, cached by username unless force is set. A failed response
     * throws with the server's error text.
     */
    suspend fun profileMentions(username: String, force: Boolean = false): List<PostDto> {
        if (!force) mentionedPostsCache[username]?.let { return it }
        val sessionAtStart = sessionGeneration
        val response = api.mentionedPosts(username)
        if (!response.isSuccessful) error(response.errorText())
        val posts = response.body().orEmpty()
        // Only cache results that still belong to the current session
        if (sessionAtStart == sessionGeneration) mentionedPostsCache[username] = posts
        return posts
    }

    /**
     * Saves an edited post with its media and reports progress from 0 to 1. It throws on any
     * failure, including a session change during the work, so callers must catch.
     */
    suspend fun savePostMediaEdit(
        postId: Long,
        text: String,
        items: List<MediaAttachmentDto>,
        progress: (Float) -> Unit,
    ) {
        val sessionAtStart = sessionGeneration
        // At most ten items and either text or media; anything else throws
        // IllegalArgumentException before any upload.
        require(items.size <= 10 && (text.isNotBlank() || items.isNotEmpty()))
        val attachmentIds = buildList {
            // Items with a positive id are already on the server and are kept by id. Others are
            // uploaded from their url, in order, with progress reported per item.
            items.forEachIndexed { index, item ->
                if (item.id > 0L) {
                    add(item.id)
                } else {
                    val part = mediaPartFromUri(
                        app,
                        Uri.parse(item.url),
                        "post-edit",
                        SavePostMediaPartProgress(progress, index, items),
                    )
                    val response = api.uploadPostMedia(part)
                    if (!response.isSuccessful) error(response.errorText())
                    add(response.body()?.id ?: error("Нет идентификатора медиа"))
                }
                // The session is checked after each item, so an upload that finishes after logout
                // stops the save.
                if (sessionAtStart != sessionGeneration) error("Сессия изменилась")
            }
        }
        // Uploads account for progress up to 0.96; the last step covers the edit request itself.
        progress(0.96f)
        val response = api.editPost(postId, PostUpdateRequest(text.trim(), attachmentIds))
        if (!response.isSuccessful) error(response.errorText())
        if (sessionAtStart != sessionGeneration) error("Сессия изменилась")
        val updated = response.body() ?: error("Пустой ответ")
        fun replace(posts: List<PostDto>): List<PostDto> =
            posts.map { if (it.id == postId) updated else it }
        // The returned post replaces the old one in the feed, own posts, viewed profile posts and
        // saved posts.
        _state.value = _state.value.copy(
            feed = replace(_state.value.feed),
            myPosts = replace(_state.value.myPosts),
            viewedProfilePosts = replace(_state.value.viewedProfilePosts),
            savedPosts = replace(_state.value.savedPosts),
        )
        progress(1f)
    }

    /**
     * Edits only the text of a post and patches the feed, own posts and viewed profile posts with
     * the result; saved posts are not patched here.
     */
    fun editPost(
        postId: Long,
        text: String,
        onSuccess: () -> Unit = {},
    ) {
        viewModelScope.launch {
            try {
                val response = api.editPost(postId, PostUpdateRequest(text.trim()))
                if (response.isSuccessful) {
                    val updated = response.body() ?: return@launch
                    fun replace(posts: List<PostDto>): List<PostDto> =
                        posts.map { if (it.id == updated.id) updated else it }
                    _state.value = _state.value.copy(
                        message = "Публикация изменена",
                        feed = replace(_state.value.feed),
                        myPosts = replace(_state.value.myPosts),
                        viewedProfilePosts = replace(_state.value.viewedProfilePosts),
                    )
                    onSuccess()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Changes a post's status, then reloads the feed and own content. "archived" and "hidden" have
     * their own banner text, and any other status gets the published wording.
     */
    fun setPostStatus(postId: Long, status: String) {
        viewModelScope.launch {
            try {
                val response = api.setPostStatus(postId, PostStatusRequest(status))
                if (response.isSuccessful) {
                    loadFeed(_state.value.feedScope)
                    loadMyContent()
                    setMessage(
                        when (status) {
                            "archived" -> "Публикация архивирована"
                            "hidden" -> "Публикация скрыта"
                            else -> "Публикация опубликована"
                        }
                    )
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Deletes a post, removes it from the feed, own posts and viewed profile posts, and reloads
     * the profile.
     */
    fun deletePost(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deletePost(postId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { it.id == postId },
                        myPosts = _state.value.myPosts.filterNot { it.id == postId },
                        viewedProfilePosts = _state.value.viewedProfilePosts.filterNot { it.id == postId },
                        message = "Публикация удалена"
                    )
                    loadMe()
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Loads an album with its items and makes it the open album; an empty body leaves state as it
     * was.
     */
    fun openAlbum(album: AlbumDto) {
        viewModelScope.launch {
            try {
                val response = api.albumItems(album.id)
                if (response.isSuccessful) {
                    response.body()?.let { data ->
                        _state.value = _state.value.copy(activeAlbum = data.album, albumItems = data.items)
                    }
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Clears the open album and its items.
     */
    fun closeAlbum() {
        _state.value = _state.value.copy(activeAlbum = null, albumItems = emptyList())
    }

    /**
     * Creates an album with a trimmed name and refreshes own content; a blank name is ignored.
     */
    fun createAlbum(name: String, visibility: String) {
        if (name.trim().isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createAlbum(AlbumCreateRequest(name.trim(), visibility))
                if (response.isSuccessful) {
                    loadMyContent()
                    setMessage("Альбом создан", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Renames an album or changes its visibility. A blank new name is sent as null, and the open
     * album is reloaded if it is the one changed.
     */
    fun updateAlbum(albumId: Long, name: String?, visibility: String?) {
        viewModelScope.launch {
            try {
                val response = api.updateAlbum(
                    albumId,
                    AlbumUpdateRequest(name = name?.trim()?.takeIf { it.isNotBlank() }, visibility = visibility)
                )
                if (response.isSuccessful) {
                    loadMyContent()
                    if (_state.value.activeAlbum?.id == albumId) openAlbum(response.body()!!)
                    setMessage("Альбом обновлён", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Deletes an album, closes the open album whichever one it is, and refreshes own content.
     */
    fun deleteAlbum(albumId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteAlbum(albumId)
                if (response.isSuccessful) {
                    closeAlbum()
                    loadMyContent()
                    setMessage("Альбом удалён", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Uploads a photo into an album, or with no album when albumId is null. A Uri that cannot be
     * opened ends with the network-failure banner.
     */
    fun uploadPhoto(uri: Uri, albumId: Long?) {
        viewModelScope.launch {
            setBusy(true)
            try {
                val part = mediaPartFromUri(app, uri, "photo")
                    ?: error("Не удалось открыть фото")
                val response = api.uploadPhoto(albumId, part)
                if (response.isSuccessful) {
                    setMessage("Фото загружено в облако", false)
                    loadMyContent()
                    // Refresh the open album only when the photo went into it
                    val openAlbum = _state.value.activeAlbum
                    // The open album is reloaded only when the photo went into that album.
                    if (openAlbum != null && albumId != null && openAlbum.id == albumId) {
                        openAlbum(openAlbum)
                    }
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Deletes a media item, removes it from the open album's items, and reloads the profile, own
     * content and the feed, since the item may appear in any of them.
     */
    fun deleteMedia(mediaId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteMedia(mediaId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(albumItems = _state.value.albumItems.filter { it.id != mediaId })
                    loadMyContent()
                    loadMe()
                    loadFeed(_state.value.feedScope)
                    setMessage("Фото удалено", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Opens a media viewer. It moves the realtime subscription from the previous item and clears
     * comments before loading the new ones.
     */
    fun openMedia(media: MediaUploadResponse, owned: Boolean) {
        val current = _state.value.activeMedia
        if (current != null && current.id != media.id) {
            RealtimeManager.unsubscribeMedia(current.id)
        }
        _state.value = _state.value.copy(activeMedia = media, activeMediaOwned = owned, mediaComments = emptyList())
        RealtimeManager.subscribeMedia(media.id)
        loadMediaComments(media.id)
    }

    /**
     * Closes the media viewer and unsubscribes its item.
     */
    fun closeMedia() {
        _state.value.activeMedia?.let { RealtimeManager.unsubscribeMedia(it.id) }
        _state.value = _state.value.copy(activeMedia = null, activeMediaOwned = false, mediaComments = emptyList())
    }

    /**
     * Loads the comments of a media item for the signed-in user. The result is applied only if the
     * same account is signed in and the same media is still open.
     */
    private fun loadMediaComments(mediaId: Long) {
        val authorId = _state.value.me?.id ?: return
        viewModelScope.launch {
            try {
                val response = api.mediaComments(mediaId)
                // Apply only if the same account is still signed in and the same media is still open
                if (response.isSuccessful && _state.value.me?.id == authorId && _state.value.activeMedia?.id == mediaId) {
                    val visible = response.body().orEmpty().filterNot { it.id in deletedMediaCommentIds }
                    seenMediaCommentIds.addAll(visible.map { it.id })
                    _state.value = _state.value.copy(mediaComments = visible)
                }
            } catch (e: Exception) {
                // Loading comments fails silently
            }
        }
    }

    /**
     * Returns the item with a new comment count when ids match: a server count wins, otherwise the
     * old count moves by delta, floored at zero.
     */
    private fun updatedMediaItem(
        mediaId: Long,
        count: Int?,
        delta: Int,
        item: MediaUploadResponse
    ): MediaUploadResponse {
        if (item.id != mediaId) return item
        return item.copy(comments = (count ?: (item.comments + delta)).coerceAtLeast(0))
    }

    /**
     * Applies the count change to the open media and to the items of the open album.
     */
    private fun updateMediaCommentCount(mediaId: Long, count: Int?, delta: Int = 0) {
        _state.value = _state.value.copy(
            activeMedia = _state.value.activeMedia?.let { item -> updatedMediaItem(mediaId, count, delta, item) },
            albumItems = _state.value.albumItems.map { item -> updatedMediaItem(mediaId, count, delta, item) },
        )
    }

    /**
     * Adds or refreshes a media comment from any source, with the same rules as acceptComment.
     * Deleted ids are ignored, the comment moves to the top, can_delete is kept if either copy
     * allows it, and the counter rises only on a first sighting or with a server count.
     */
    private fun acceptMediaComment(comment: MediaCommentDto, count: Int?) {
        if (comment.id in deletedMediaCommentIds) return
        val inserted = seenMediaCommentIds.add(comment.id)
        if (_state.value.activeMedia?.id == comment.media_id) {
            val optimisticDeleteAccess = _state.value.mediaComments.firstOrNull { it.id == comment.id }
            _state.value = _state.value.copy(
                mediaComments = listOf(
                    comment.copy(can_delete = comment.can_delete || optimisticDeleteAccess?.can_delete == true)
                ) + _state.value.mediaComments.filterNot { it.id == comment.id }
            )
        }
        if (count != null || inserted) {
            updateMediaCommentCount(comment.media_id, count, if (inserted) 1 else 0)
        }
    }

    /**
     * Records a media comment deletion and removes it from the open viewer; the count falls by one
     * only the first time this id is recorded.
     */
    private fun applyMediaCommentDeleted(commentId: Long, mediaId: Long, count: Int?) {
        val removed = deletedMediaCommentIds.add(commentId)
        if (_state.value.activeMedia?.id == mediaId) {
            _state.value = _state.value.copy(mediaComments = _state.value.mediaComments.filterNot { it.id == commentId })
        }
        if (count != null || removed) {
            updateMediaCommentCount(mediaId, count, if (removed) -1 else 0)
        }
    }

    /**
     * Toggles a like on the open media and keeps the old like count when the server returns none.
     */
    fun toggleActiveMediaLike() {
        val media = _state.value.activeMedia ?: return
        viewModelScope.launch {
            try {
                val response = api.toggleMediaLike(media.id)
                if (response.isSuccessful) {
                    val result = response.body() ?: return@launch
                    // The media captured at the start is patched, so a viewer switched meanwhile
                    // would be replaced by it.
                    _state.value = _state.value.copy(
                        activeMedia = media.copy(likes = result.likes ?: media.likes, liked_by_me = result.liked)
                    )
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Posts a comment on the open media and feeds the result into acceptMediaComment; a response
     * that arrives after an account switch is dropped.
     */
    fun addActiveMediaComment(text: String) {
        val media = _state.value.activeMedia ?: return
        val accountId = _state.value.me?.id ?: return
        val clean = text.trim()
        if (clean.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.addMediaComment(media.id, CommentCreateRequest(clean))
                if (_state.value.me?.id != accountId) return@launch
                if (response.isSuccessful) {
                    val comment = response.body() ?: return@launch
                    acceptMediaComment(comment, comment.comments_count)
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Deletes a media comment and calls completion exactly once with the outcome. With no user it
     * reports false at once; otherwise the finally block reports, including after a dropped
     * response or a cancellation.
     */
    fun deleteMediaComment(commentId: Long, completion: (Boolean) -> Unit) {
        val accountId = _state.value.me?.id ?: run {
            completion(false)
            return
        }
        viewModelScope.launch {
            var didComplete = false
            try {
                val response = api.deleteMediaComment(commentId)
                if (_state.value.me?.id != accountId) return@launch
                val result = response.body()
                val mediaId = result?.media_id
                if (response.isSuccessful && result != null && result.ok && mediaId != null) {
                    applyMediaCommentDeleted(commentId, mediaId, result.comments_count)
                    didComplete = true
                } else {
                    setMessage(errorText(response))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (_state.value.me?.id != accountId) return@launch
                setMessage(networkError(e))
            } finally {
                completion(didComplete)
            }
        }
    }

    /**
     * Opens a story from a link. Ids of zero or below and signed-out state are ignored; the
     * previous linked story is cleared before the request.
     */
    fun openStoryFromLink(storyId: Long) {
        if (storyId <= 0L || !_state.value.loggedIn) return
        storyLinkJob?.cancel()
        val generation = ++storyLinkGeneration
        val accountId = _state.value.me?.id
        _state.value = _state.value.copy(linkedStory = null)
        storyLinkJob = viewModelScope.launch {
            try {
                val response = api.storyById(storyId)
                // Ignore the result if another link was opened, the story was closed or the user logged out.
                if (generation != storyLinkGeneration || !_state.value.loggedIn) return@launch
                // Ignore the result if the account changed while the request was running.
                if (accountId != null && _state.value.me?.id != accountId) return@launch
                // A story without an author is treated as unavailable, the same as a failed
                // request.
                if (response.isSuccessful && response.body()?.author != null) {
                    _state.value = _state.value.copy(linkedStory = response.body())
                } else {
                    setMessage("История недоступна или срок её показа закончился")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (generation == storyLinkGeneration && _state.value.loggedIn) {
                    setMessage(networkError(e))
                }
            }
        }
    }

    /**
     * Closes the linked story and bumps the generation so an in-flight request cannot reopen it.
     */
    fun closeLinkedStory() {
        storyLinkGeneration += 1L
        storyLinkJob?.cancel()
        storyLinkJob = null
        _state.value = _state.value.copy(linkedStory = null)
    }

    /**
     * Reloads the stories feed; storiesLoading covers the request, and failures keep the stories
     * already shown.
     */
    fun loadStories() {
        viewModelScope.launch {
            _state.value = _state.value.copy(storiesLoading = true)
            try {
                val response = api.storiesFeed()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(stories = response.body() ?: emptyList())
                }
            } catch (e: Exception) {
                // The current stories stay when the feed can't be loaded.
            } finally {
                _state.value = _state.value.copy(storiesLoading = false)
            }
        }
    }

    /**
     * Reloads story albums; failures keep the current list.
     */
    fun loadStoryAlbums() {
        viewModelScope.launch {
            try {
                val response = api.storyAlbums()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(storyAlbums = response.body() ?: emptyList())
                }
            } catch (e: Exception) {
                // The current albums stay when they can't be loaded.
            }
        }
    }

    /**
     * Reacts to a story and puts the returned story into the stories feed and into the linked
     * story when ids match.
     */
    fun reactStory(storyId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactStory(storyId, StoryReactionRequest(emoji))
                if (response.isSuccessful) {
                    val updated = response.body() ?: return@launch
                    _state.value = _state.value.copy(
                        stories = _state.value.stories.map { if (it.id == storyId) updated else it },
                        linkedStory = _state.value.linkedStory?.let { if (it.id != storyId) it else updated }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Replies to a story in a direct chat. It opens or fetches the chat with that user, then sends
     * a story_reply message with a fresh random client id.
     */
    fun replyToStory(storyId: Long, username: String, text: String) {
        val trimmed = text.trim()
        val cleanUsername = username.trim().removePrefix("@")
        if (trimmed.isBlank() || cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                val chatResponse = api.openDirectChat(cleanUsername)
                if (!chatResponse.isSuccessful) {
                    setMessage(chatResponse.errorText())
                    return@launch
                }
                val chat = chatResponse.body() ?: return@launch
                val response = api.sendChatMessage(
                    chat.id,
                    ChatMessageSendRequest(
                        text = trimmed,
                        kind = "story_reply",
                        client_id = UUID.randomUUID().toString(),
                        story_id = storyId,
                    ),
                )
                if (response.isSuccessful) {
                    // The sent message goes through handleChatMessage with the chat, so its
                    // preview is updated before the chat list reload.
                    response.body()?.let { handleChatMessage(it, null, chat) }
                    loadChats()
                    setMessage("Ответ на историю отправлен", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Shares a story into an existing chat as a story_share message, then reloads chats.
     */
    fun shareStoryToChat(storyId: Long, chatId: Long) {
        viewModelScope.launch {
            try {
                val response = api.sendChatMessage(
                    chatId,
                    ChatMessageSendRequest(
                        kind = "story_share",
                        client_id = UUID.randomUUID().toString(),
                        story_id = storyId,
                    ),
                )
                if (response.isSuccessful) {
                    response.body()?.let { message ->
                        val originatingChat = _state.value.chats.firstOrNull { it.id == chatId }
                        handleChatMessage(message, null, originatingChat)
                    }
                    loadChats()
                    setMessage("История отправлена", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Toggles story notifications for a user after trimming the name and removing a leading "@";
     * only failures change state, by showing the error.
     */
    fun toggleStoryNotifications(username: String) {
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.toggleStoryNotifications(cleanUsername)
                if (!response.isSuccessful) setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    /**
     * Hides or shows a user's stories, then reloads stories and story albums.
     */
    fun toggleStoryHidden(username: String) {
        val cleanUsername = username.trim().removePrefix("@")
        if (cleanUsername.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.toggleStoryHidden(cleanUsername)
                if (response.isSuccessful) {
                    loadStories()
                    loadStoryAlbums()
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    /**
     * Reports a story with a fixed reason text.
     */
    fun reportStory(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.reportStory(storyId, StoryReportRequest(reason = "Нарушение правил"))
                if (response.isSuccessful) setMessage("Жалоба отправлена", false) else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    /**
     * Reacts to a post and puts the returned post into the feed, own posts, viewed profile posts
     * and saved posts.
     */
    fun reactPost(postId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactPost(postId, MessageReactionRequest(emoji))
                if (response.isSuccessful) {
                    val post = response.body() ?: return@launch
                    val s = _state.value
                    _state.value = s.copy(
                        feed = patchPost(postId, post, _state.value.feed),
                        myPosts = patchPost(postId, post, _state.value.myPosts),
                        viewedProfilePosts = patchPost(postId, post, _state.value.viewedProfilePosts),
                        savedPosts = patchPost(postId, post, _state.value.savedPosts)
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Publishes a story with optional media; empty text without media is ignored. The request
     * itself is made by CreateStoryAction, which gets this view model.
     */
    fun createStory(
        text: String,
        mediaUri: Uri?,
        visibility: String,
        albumName: String,
        expireHours: Int
    ) {
        val trimmed = text.trim()
        if (trimmed.isBlank() && mediaUri == null) return
        viewModelScope.launch { CreateStoryAction(mediaUri, this@AppViewModel, trimmed, visibility, albumName, expireHours)() }
    }

    /**
     * Publishes a text-only story and reloads stories on success.
     */
    fun createTextStory(text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createStory(StoryCreateRequest(text = trimmed))
                if (response.isSuccessful) {
                    loadStories()
                    setMessage("История опубликована", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Marks a story as viewed and stores the returned story; all failures are ignored.
     */
    fun markStoryViewed(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.viewStory(storyId)
                if (!response.isSuccessful) return@launch
                val story = response.body() ?: return@launch
                _state.value = _state.value.copy(
                    stories = _state.value.stories.map { if (it.id == storyId) story else it },
                    linkedStory = _state.value.linkedStory?.let { if (it.id == storyId) story else it }
                )
            } catch (_: Exception) {}
        }
    }

    /**
     * Loads who viewed a story. storyViewersLoadingFor names the story being loaded and results
     * are kept per story id; every failure clears the loading marker.
     */
    fun loadStoryViewers(storyId: Long) {
        if (storyId <= 0) return
        viewModelScope.launch {
            // Помечаем загрузку зрителей этой истории, затем подставляем ответ.
            _state.value = _state.value.copy(storyViewersLoadingFor = storyId)
            try {
                val response = api.storyViewers(storyId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        storyViewersByStoryId = _state.value.storyViewersByStoryId + (storyId to (response.body().orEmpty())),
                        storyViewersLoadingFor = null
                    )
                } else {
                    _state.value = _state.value.copy(storyViewersLoadingFor = null)
                    setMessage(response.errorText())
                }
            } catch (_: Exception) {
                _state.value = _state.value.copy(storyViewersLoadingFor = null)
            }
        }
    }

    /**
     * Replaces the post with the given id in one list.
     */
    private fun patchPost(id: Long, post: PostDto, list: List<PostDto>): List<PostDto> =
        list.map { if (it.id == id) post else it }

    /**
     * Edits a story's text, visibility, album and lifetime, then reloads story albums.
     */
    fun updateStory(storyId: Long, text: String, visibility: String, albumName: String, expireHours: Int) {
        viewModelScope.launch {
            try {
                // Only 6, 12, 24 or 48 hours are sent; any other value becomes null. Example: 8
                // becomes null. The album name is trimmed and cut to 80 characters.
                val safeExpire = expireHours.takeIf { it == 6 || it == 12 || it == 24 || it == 48 }
                val response = api.updateStory(storyId, StoryUpdateRequest(text.trim(), visibility, albumName.trim().take(80), safeExpire))
                if (response.isSuccessful) {
                    val updated = response.body() ?: return@launch
                    _state.value = _state.value.copy(
                        stories = _state.value.stories.map { if (it.id == storyId) updated else it },
                        linkedStory = _state.value.linkedStory?.let { if (it.id == storyId) updated else it }
                    )
                    loadStoryAlbums()
                    setMessage("История обновлена", false)
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Deletes a story, removes it from the feed, closes it if it is the linked one, and reloads
     * story albums.
     */
    fun deleteStory(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.deleteStory(storyId)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(stories = _state.value.stories.filterNot { it.id == storyId })
                    if (_state.value.linkedStory?.id == storyId) closeLinkedStory()
                    loadStoryAlbums()
                    setMessage("История удалена", false)
                } else setMessage(response.errorText())
            } catch (e: Exception) { setMessage(networkError(e)) }
        }
    }

    /**
     * Archives a story, closes it if it is linked, and reloads stories and albums.
     */
    fun archiveStory(storyId: Long) {
        viewModelScope.launch {
            try {
                val response = api.archiveStory(storyId)
                if (response.isSuccessful) {
                    if (_state.value.linkedStory?.id == storyId) closeLinkedStory()
                    loadStories()
                    loadStoryAlbums()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Updates the status line, resending the current name, bio and username; the status is trimmed
     * and cut to 80 characters.
     */
    fun updateStatusText(status: String) {
        val me = _state.value.me ?: return
        viewModelScope.launch {
            try {
                val response = api.updateMe(
                    ProfileUpdateRequest(
                        display_name = me.display_name,
                        bio = me.bio,
                        username = me.username,
                        status_text = status.trim().take(80)
                    )
                )
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(me = response.body(), message = "Статус обновлён")
                } else setMessage(response.errorText())
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Toggles a bookmark and patches the saved flag in the feed, own posts and viewed profile
     * posts; a missing body counts as not saved.
     */
    fun toggleBookmark(postId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleBookmark(postId)
                if (response.isSuccessful) {
                    val saved = response.body()?.saved ?: false
                    // Updates the bookmark flag of the toggled post in a single list.
                    fun patch(posts: List<PostDto>): List<PostDto> =
                        posts.map { post -> if (post.id == postId) post.copy(saved_by_me = saved) else post }
                    _state.value = _state.value.copy(
                        feed = patch(_state.value.feed),
                        myPosts = patch(_state.value.myPosts),
                        viewedProfilePosts = patch(_state.value.viewedProfilePosts),
                    )
                    setMessage(if (saved) "Сохранено" else "Удалено из сохранённого", false)
                } else setMessage(errorText(response))
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Loads saved posts; failures keep the current list.
     */
    fun loadSavedPosts() {
        viewModelScope.launch {
            try {
                val response = api.savedPosts()
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(savedPosts = response.body().orEmpty())
                }
            } catch (e: Exception) {
                // Failures leave the current saved posts unchanged.
            }
        }
    }

    /**
     * Searches everything after a 300 ms pause. The query is trimmed, loses a leading "@" and is
     * cut to 64 characters; under three characters, results are cleared and no request is sent.
     */
    fun globalSearch(query: String) {
        val normalized = query.trim().removePrefix("@").take(64)
        globalSearchJob?.cancel()
        _state.value = _state.value.copy(
            globalSearch = GlobalSearchResponse(),
            globalSearchLoading = normalized.length >= 3,
        )
        if (normalized.length < 3) return
        globalSearchJob = viewModelScope.launch {
            try {
                delay(300)
                val response = api.globalSearch(normalized)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        globalSearch = response.body() ?: GlobalSearchResponse(),
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Search failures only end the loading state.
            } finally {
                // A search cancelled by a newer one must not clear the newer one's loading flag.
                if (kotlin.coroutines.coroutineContext[Job]?.isActive == true) {
                    // Reached only by the search still in charge, so the loading flag set by a
                    // newer query survives.
                    _state.value = _state.value.copy(globalSearchLoading = false)
                }
            }
        }
    }

    /**
     * Creates a channel from a normalized slug, a title and a description, then reloads the
     * channel list.
     */
    fun createChannel(
        slug: String,
        title: String,
        description: String,
        privateChannel: Boolean,
    ) {
        // The slug is lower-cased, everything outside a-z, 0-9 and "_" is removed, and it is cut
        // to 32 characters. Example: "My_Channel-1" becomes "my_channel1".
        val normalizedSlug = slug.trim().lowercase().replace(Regex("[^a-z0-9_]"), "").take(32)
        // A slug shorter than three characters after normalization, or a blank title, is refused.
        if (normalizedSlug.length < 3 || title.trim().isBlank()) {
            setMessage("Укажи название и адрес канала")
            return
        }
        viewModelScope.launch {
            try {
                val response = api.createChannel(
                    ChannelCreateRequest(
                        slug = normalizedSlug,
                        title = title.trim().take(80),
                        description = description.trim().take(500),
                        is_private = privateChannel,
                    ),
                )
                if (response.isSuccessful) {
                    loadChannels("")
                    setMessage("Канал создан", false)
                } else setMessage(errorText(response))
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Loads channels matching a query; failures are ignored.
     */
    fun loadChannels(query: String) {
        viewModelScope.launch {
            try {
                val response = api.channels(query)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(channels = response.body() ?: emptyList())
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Opens a channel and loads its posts; the post list is emptied first, so posts of the
     * previous channel never show.
     */
    fun openChannel(channel: ChannelDto) {
        _state.value = _state.value.copy(activeChannel = channel, activeChannelPosts = emptyList())
        viewModelScope.launch {
            try {
                api.channelPosts(channel.id).takeIf { it.isSuccessful }?.let {
                    _state.value = _state.value.copy(activeChannelPosts = it.body() ?: emptyList())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun closeChannel() {
        _state.value = _state.value.copy(activeChannel = null, activeChannelPosts = emptyList())
    }

    /**
     * Posts into a channel and reopens the open channel to reload its posts.
     */
    fun createChannelPost(channelId: Long, text: String) {
        val clean = text.trim()
        if (clean.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.createChannelPost(channelId, ChannelPostCreateRequest(clean))
                if (response.isSuccessful) {
                    _state.value.activeChannel?.let { openChannel(it) }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Toggles a channel subscription and moves its subscriber count by one, never below zero, in
     * the list and in the open channel; a missing body counts as unsubscribed.
     */
    fun toggleChannelSubscription(channelId: Long) {
        viewModelScope.launch {
            try {
                val response = api.toggleChannelSubscription(channelId)
                if (response.isSuccessful) {
                    val subscribed = response.body()?.subscribed ?: false
                    _state.value = _state.value.copy(
                        channels = _state.value.channels.map {
                            if (it.id == channelId) {
                                it.copy(subscribed_by_me = subscribed, subscribers = maxOf(0, it.subscribers + if (subscribed) 1 else -1))
                            } else it
                        },
                        activeChannel = _state.value.activeChannel?.let {
                            if (it.id == channelId) it.copy(subscribed_by_me = subscribed, subscribers = maxOf(0, it.subscribers + if (subscribed) 1 else -1)) else it
                        }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    // Drops hidden notifications and, when disabled, reaction notifications.
    private fun updateNotifications(items: List<NotificationDto>) {
        // The raw list is kept before filtering, so a later read or preference change can filter
        // it again.
        rawNotifications = items
        val hidden = socialUiPrefs.hiddenNotifications()
        val allowReactions = socialUiPrefs.reactionNotificationsEnabled()
        val visible = items.filterNot { it.id in hidden }
            .filter { allowReactions || !it.type.contains("reaction", ignoreCase = true) }
        _state.value = _state.value.copy(
            notifications = visible,
            unreadNotifications = visible.count { !it.read }
        )
    }

    /**
     * Reloads notifications; with markRead set and unread items, it marks all of them read on the
     * server and locally.
     */
    fun loadNotifications(markRead: Boolean) {
        viewModelScope.launch {
            _state.value = _state.value.copy(notificationsRefreshing = true)
            try {
                val response = api.notifications()
                if (!response.isSuccessful) return@launch
                val page = response.body() ?: return@launch
                updateNotifications(page.items)
                if (markRead && page.unread > 0) {
                    if (api.readNotifications().isSuccessful) {
                        // Read marks are applied to the raw list and filtered again, so hidden
                        // items stay hidden.
                        updateNotifications(rawNotifications.map { item -> item.copy(read = true) })
                    }
                }
            } catch (_: Exception) {
            } finally {
                _state.value = _state.value.copy(notificationsRefreshing = false)
            }
        }
    }

    // Ids below -10^12 encode the stored order of locally created messages.
    private fun storedMessageOrder(message: MessageDto): Long? = when {
        message.id > 0L -> message.id
        // Example: id -1_000_000_000_042 gives order 42. Optimistic ids between -10^12 and 0 have
        // no stored order and give null.
        message.id < -1_000_000_000_000L -> -message.id - 1_000_000_000_000L
        else -> null
    }

    /**
     * Whether a confirmed clear covers this message. Example: with cleared_through_id 120, message
     * 118 is cleared and 121 is not; a message with no stored order never counts as cleared.
     */
    private fun messageWasCleared(message: MessageDto): Boolean {
        val userId = _state.value.me?.id ?: return false
        val removal = confirmedChatRemovals[userId to message.chat_id] ?: return false
        val order = storedMessageOrder(message) ?: return false
        return order <= removal.cleared_through_id
    }

    /**
     * Applies a confirmed removal to a chat row. A chat whose last message is gone or cleared is
     * hidden when the chat was deleted, or shown empty with no unread count when only its history
     * was cleared.
     */
    private fun visibleChatAfterRemoval(chat: ChatDto): ChatDto? {
        val userId = _state.value.me?.id ?: return chat
        val removal = confirmedChatRemovals[userId to chat.id] ?: return chat
        val lastMessage = chat.last_message
        return if (lastMessage == null || messageWasCleared(lastMessage)) {
            if (removal.chat_deleted) null else chat.copy(last_message = null, unread_count = 0)
        } else {
            chat
        }
    }

    /**
     * Records a confirmed removal and applies it everywhere: running history loads for that chat
     * stop, cleared messages leave the timeline, the chat is closed if it disappears, activity
     * indicators go, and its system notifications are marked read.
     */
    internal fun applyChatRemoval(result: ChatRemovalResult) {
        val userId = _state.value.me?.id ?: return
        val key = userId to result.chat_id
        val previous = confirmedChatRemovals[key]
        // A result that clears less than the one already stored is ignored, so an older response
        // cannot shrink a newer clear.
        if (previous != null && previous.cleared_through_id > result.cleared_through_id) return
        confirmedChatRemovals[key] = result

        val openChat = _state.value.activeChat
        if (openChat?.id == result.chat_id) {
            historyLoadJob?.cancel()
            historyLoadJob = null
            historyLoadTarget = null
        }

        val messages = _state.value.chatMessages.filterNot(::messageWasCleared)
        val updatedActiveChat = openChat?.let(::visibleChatAfterRemoval)
        if (openChat?.id == result.chat_id && updatedActiveChat == null) {
            // When the open chat disappears it is closed before the state write below.
            closeChat()
        }
        _state.value = _state.value.copy(
            chats = _state.value.chats.mapNotNull(::visibleChatAfterRemoval),
            chatMessages = if (_state.value.activeChat?.id == result.chat_id) messages else _state.value.chatMessages,
            activeChat = if (openChat?.id == result.chat_id) updatedActiveChat else _state.value.activeChat,
            chatActivities = _state.value.chatActivities - result.chat_id,
        )
        LynxNotifications.markRead(app, result.chat_id)
    }

    /**
     * Clears a chat's history or deletes the chat for the signed-in user only. onResult gets false
     * at once with no user or when a request for the same chat is already running; otherwise the
     * top-level manageChatForMe handles the request.
     */
    fun manageChatForMe(
        chatId: Long,
        deleteChat: Boolean,
        onResult: (Boolean) -> Unit,
    ) {
        val userId = _state.value.me?.id
        if (userId == null) {
            onResult(false)
            return
        }

        val key = userId to chatId
        if (!chatRemovalInProgress.add(key)) {
            onResult(false)
            return
        }
        viewModelScope.launch { com.ralronia.app.manageChatForMe(deleteChat, this@AppViewModel, chatId, userId, onResult, key) }
    }

    /**
     * Loads the chat list in two steps: private chats first, then community chats. Local changes
     * made during the request are kept by merging, and only one load runs at a time.
     */
    fun loadChats() {
        if (loadChatsJob?.isActive == true) return
        val version = chatUpdateVersion
        val generation = sessionGeneration
        val requestedUserId = _state.value.me?.id
        loadChatsJob = viewModelScope.launch {
            // With an empty list, the encrypted local cache is shown first so the screen is not
            // blank while the request runs.
            if (_state.value.chats.isEmpty()) {
                val cachedChats = runCatching {
                    SecureMessages.get(sessionStore).cachedChats()
                }.getOrDefault(emptyList())
                if (generation != sessionGeneration) return@launch
                if (cachedChats.isNotEmpty()) _state.value = _state.value.copy(chats = cachedChats)
            }
            // The spinner shows only while there is nothing to show.
            _state.value = _state.value.copy(chatsRefreshing = _state.value.chats.isEmpty())
            try {
                val response = api.chats()
                if (!response.isSuccessful) {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) logout() else setMessage(response.errorText())
                    return@launch
                }
                // An empty body is turned into an IOException so it ends in the catch block like a
                // network failure.
                val privateChats = response.body() ?: throw IOException("Пустой ответ списка чатов")
                if (generation != sessionGeneration || !sessionStore.isLoggedIn()) return@launch
                // The first state write puts fresh private rows in front; distinctBy keeps the
                // first copy of each id, so fresh rows win and community rows already listed stay.
                val visiblePrivateChats = privateChats
                    .mapNotNull(::visibleChatAfterRemoval)
                    .map { chat ->
                        mergeChatSnapshot(
                            chat,
                            _state.value.chats.firstOrNull { cached -> cached.id == chat.id },
                            version != chatUpdateVersion
                        )
                    }
                _state.value = _state.value.copy(
                    chats = (visiblePrivateChats + _state.value.chats).distinctBy { chat -> chat.id }
                )
                // Community chats already in the list are kept when the request fails or throws,
                // so a server without communities does not wipe them.
                var communityChats = _state.value.chats.filter(ChatDto::isCommunity)
                if (communitySupported != false) {
                    runCatching { api.communities() }.getOrNull()?.let { communityResponse ->
                        if (communityResponse.isSuccessful) {
                            communitySupported = true
                            communityChats = communityResponse.body().orEmpty().map(CommunityDto::chat)
                        } else if (communityResponse.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                            communitySupported = false
                        }
                    }
                }
                if (generation != sessionGeneration || !sessionStore.isLoggedIn()) return@launch
                // Dropped if a different user is signed in than the one who started the load.
                if (requestedUserId != null && requestedUserId != _state.value.me?.id) return@launch
                val loadedChats = (privateChats + communityChats)
                    .mapNotNull(::visibleChatAfterRemoval)
                // Chats changed while loading: keep local updates and chats missing from the response.
                val mergedChats = if (version != chatUpdateVersion) {
                    loadedChats
                        .map { chat ->
                            mergeChatSnapshot(
                                chat,
                                _state.value.chats.firstOrNull { cached -> cached.id == chat.id },
                                true
                            )
                        }
                        .let { chats -> chats + _state.value.chats.filterNot { cached -> loadedChats.any { chat -> chat.id == cached.id } } }
                        .distinctBy { chat -> chat.id }
                } else {
                    loadedChats
                }
                // The open chat is replaced by its fresh row when the list has one, otherwise kept
                // as it was.
                val selected = _state.value.activeChat?.let { active ->
                    mergedChats.firstOrNull { it.id == active.id } ?: active
                }
                _state.value = _state.value.copy(
                    chats = mergedChats,
                    activeChat = selected
                )
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            } finally {
                _state.value = _state.value.copy(chatsRefreshing = false)
                loadChatsJob = null
            }
        }
    }

    /**
     * Puts an updated community chat into the list and the open chat. Bumping chatUpdateVersion
     * makes a loadChats running at the same time merge instead of overwrite.
     */
    fun applyCommunityChat(chat: ChatDto) {
        if (!chat.isCommunity) return
        chatUpdateVersion += 1
        val activeChat = _state.value.activeChat
        // The open chat is replaced only when it is the updated one
        _state.value = _state.value.copy(
            chats = upsertChat(_state.value.chats, chat),
            activeChat = activeChat?.let { if (it.id == chat.id) chat else it },
        )
    }

    // ===== Public links =====
    fun resolvePublicLink(slug: String) {
        // A string that is not a valid public slug is treated as a username.
        if (!ProfileLinks.validPublicSlug(slug)) {
            openUserProfile(slug)
            return
        }
        viewModelScope.launch {
            try {
                val response = api.resolvePublic(slug.lowercase())
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    setMessage("Публичная ссылка не найдена")
                    return@launch
                }
                // Groups and channels open the community preview with their type, users open a
                // profile, and other types show an error.
                when (body.type) {
                    "group", "channel" -> previewCommunity(body.slug, body.type)
                    "user" -> openUserProfile(body.username)
                    else -> setMessage("Неподдерживаемая ссылка")
                }
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            }
        }
    }

    /**
     * Opens or creates a direct chat with a user, puts it at the top of the list and opens it.
     */
    fun openDirectChat(username: String) {
        val cleanName = username.trim().removePrefix("@")
        if (cleanName.isBlank()) {
            setMessage("Введи username")
            return
        }
        viewModelScope.launch {
            setBusy(true)
            try {
                val response = api.openDirectChat(cleanName)
                if (response.isSuccessful) {
                    val chat = response.body()!!
                    _state.value = _state.value.copy(chats = upsertChat(_state.value.chats, chat))
                    openChat(chat)
                } else setMessage(errorText(response))
            } catch (exception: Exception) {
                setMessage(networkError(exception))
            } finally {
                setBusy(false)
            }
        }
    }

    /**
     * Opens a chat by id: from the list when present, by fetching the community for negative ids,
     * or by reloading private chats. Failures in the two fetch paths are ignored.
     */
    fun openChatById(chatId: Long) {
        _state.value.chats.firstOrNull { it.id == chatId }?.let {
            openChat(it)
            return
        }
        // Negative ids refer to communities
        if (chatId < 0) {
            viewModelScope.launch {
                // A community chat id is the negated community id, so -chatId is sent.
                runCatching { api.community(-chatId) }.getOrNull()?.takeIf { it.isSuccessful }?.body()?.let { openChat(it.chat()) }
            }
            return
        }
        viewModelScope.launch {
            runCatching {
                val response = api.chats()
                if (response.isSuccessful) {
                    val chats = response.body() ?: emptyList()
                    // The reloaded private chats replace the private rows while keeping the
                    // community rows already listed.
                    _state.value = _state.value.copy(chats = chats + _state.value.chats.filter { chat -> chat.isCommunity })
                    chats.firstOrNull { chat -> chat.id == chatId }?.let(::openChat)
                }
            }
        }
    }

    /**
     * Resolves a community by public name. Members open its chat and visitors get a preview; the
     * invite token is cleared because no invite is involved.
     */
    fun previewCommunity(username: String, kind: String?) {
        viewModelScope.launch {
            try {
                val response = api.resolveCommunity(username, kind)
                if (response.isSuccessful && response.body() != null) {
                    val dto = response.body()!!
                    communityPreviewToken = null
                    if (dto.my_role != "visitor") {
                        openChat(dto.chat())
                    } else {
                        _state.value = _state.value.copy(publicCommunityPreview = dto)
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Resolves an invite token. The token is kept so joinPublicCommunity can send it; members open
     * the chat at once.
     */
    fun previewCommunityInvite(token: String) {
        viewModelScope.launch {
            try {
                val response = api.previewCommunityInvite(token)
                val dto = response.body()
                if (response.isSuccessful && dto != null) {
                    communityPreviewToken = token
                    if (dto.my_role != "visitor") {
                        openChat(dto.chat())
                    } else {
                        _state.value = _state.value.copy(publicCommunityPreview = dto)
                    }
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Closes the community preview and forgets its invite token.
     */
    fun dismissCommunityPreview() {
        communityPreviewToken = null
        _state.value = _state.value.copy(publicCommunityPreview = null)
    }

    /**
     * Joins the community shown in the preview with its invite token, if any. The in-flight flag
     * blocks a second join until joinPublicCommunityRequest finishes.
     */
    fun joinPublicCommunity() {
        val preview = _state.value.publicCommunityPreview ?: return
        if (communityJoinInFlight) return
        val token = communityPreviewToken
        communityJoinInFlight = true
        viewModelScope.launch { joinPublicCommunityRequest(token, preview) }
    }

    fun clearChatMessageFocus() {
        _state.value = _state.value.copy(chatMessageFocus = null)
    }

    /**
     * Asks the open chat to scroll to a message; the placeholder carries only the message id and
     * the chat id.
     */
    fun focusChatMessage(chatId: Long, messageId: Long) {
        _state.value = _state.value.copy(chatMessageFocus = MessageDto(messageId, chatId, 0L))
    }

    /**
     * Joins a community by invite token, opens its chat and reloads the list; a successful join
     * also marks communities as supported.
     */
    fun joinCommunity(token: String) {
        viewModelScope.launch {
            try {
                val response = api.joinCommunity(token)
                if (response.isSuccessful && response.body() != null) {
                    communitySupported = true
                    openChat(response.body()!!.chat())
                    loadChats()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    // Accepts ISO instants; timestamps without an offset are read as UTC.
    internal fun messageExpiryMillis(value: String?): Long? {
        if (value == null) return null
        // A value with an offset or Z parses as an Instant. Without an offset it is read as a
        // local date-time and taken as UTC, and anything else gives null, which counts as never
        // expiring.
        return runCatching { Instant.parse(value).toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(value).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrNull()
    }

    /**
     * Removes expired messages from the open chat and from global search. It clears reply quotes
     * that point at an expired message and empties chat previews whose last message expired; the
     * init loop calls it every second while timed messages are shown.
     */
    internal fun pruneExpiredMessages() {
        val now = System.currentTimeMillis()

        fun visible(message: MessageDto): Boolean {
            val expiry = messageExpiryMillis(message.expires_at)
            return expiry == null || expiry > now
        }

        fun clearExpiredReply(message: MessageDto): MessageDto {
            val expiry = messageExpiryMillis(message.reply_to?.expires_at)
            return if (expiry != null && expiry <= now) {
                message.copy(reply_to_id = null, reply_to = null)
            } else {
                message
            }
        }

        fun refresh(chat: ChatDto): ChatDto {
            val lastMessage = chat.last_message
                ?.takeIf { visible(it) }
                ?.let { clearExpiredReply(it) }
            return chat.copy(last_message = lastMessage)
        }

        val current = _state.value
        val messages = current.chatMessages.filter { visible(it) }.map { clearExpiredReply(it) }
        val chats = current.chats.map { refresh(it) }
        val activeChat = current.activeChat?.let { refresh(it) }
        val globalSearch = current.globalSearch
        val searchMessages = globalSearch.messages.filter { visible(it) }.map { clearExpiredReply(it) }
        _state.value = current.copy(
            chats = chats,
            activeChat = activeChat,
            chatMessages = messages,
            globalSearch = globalSearch.copy(messages = searchMessages),
        )
    }

    /**
     * Merges incoming messages into the open timeline for one chat. Both sides keep only that
     * chat's unexpired, uncleared messages before reconcileTimeline combines them, so messages of
     * other chats are dropped from the result.
     */
    internal fun mergeChatHistory(chatId: Long, incoming: List<MessageDto>, latestPage: Boolean): List<MessageDto> {
        // Negative chat ids sort their messages in reverse, below all positive ids.
        fun order(message: MessageDto): Long =
            if (chatId < 0L) -message.id - 1_000_000_000_000L else message.id

        fun unexpired(message: MessageDto): Boolean {
            val expiresAt = message.expires_at ?: return true
            val expiry = messageExpiryMillis(expiresAt)
            return !(expiry != null && expiry <= System.currentTimeMillis())
        }

        val existing = _state.value.chatMessages.filter {
            it.chat_id == chatId && unexpired(it) && !messageWasCleared(it)
        }
        val fresh = incoming.filter {
            it.chat_id == chatId && unexpired(it) && !messageWasCleared(it)
        }
        return reconcileTimeline(existing, fresh)
    }

    // Loads the history page around the given message; reports success only if that message is on the page.
    fun loadAroundMessage(messageId: Long, onResult: (Boolean) -> Unit) {
        val chat = _state.value.activeChat
        if (chat == null) {
            onResult(false)
            return
        }
        val target = chat.id to messageId
        // A repeat request for the same message returns without calling its onResult; the running
        // request reports through its own callback.
        if (historyLoadJob?.isActive == true && historyLoadTarget == target) return
        historyLoadJob?.cancel()
        historyLoadTarget = target
        historyLoadJob = viewModelScope.launch {
            try {
                val response = api.chatMessages(chat.id, aroundMessageId = messageId)
                if (_state.value.activeChat?.id != chat.id) return@launch
                val messages = response.body().orEmpty()
                // Only a page that contains the target message counts as success; a 404 gets a
                // text saying the message is deleted or unavailable.
                if (response.isSuccessful && messages.any { it.id == messageId }) {
                    _state.value = _state.value.copy(
                        chatMessages = mergeChatHistory(chat.id, messages, latestPage = false),
                    )
                    onResult(true)
                } else {
                    val text = if (response.code() == 404) {
                        "Исходное сообщение удалено или недоступно"
                    } else {
                        response.errorText()
                    }
                    setMessage(text)
                    onResult(false)
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (error: Exception) {
                // After a chat switch the failure is neither shown nor reported.
                if (_state.value.activeChat?.id == chat.id) {
                    setMessage(networkError(error))
                    onResult(false)
                }
            } finally {
                // Another request may already own the slot, so it is cleared only while the target
                // is still this one.
                if (historyLoadTarget == target) {
                    historyLoadJob = null
                    historyLoadTarget = null
                }
            }
        }
    }

    /**
     * Makes a chat the open one. It marks its system notifications read, stops any history load
     * and community polling, shows messages at once, starts watching local history, connects
     * updates and loads the disappearing-message policy.
     */
    fun openChat(chat: ChatDto) {
        LynxNotifications.markRead(app, chat.id)
        historyLoadJob?.cancel()
        historyLoadJob = null
        historyLoadTarget = null
        communityPollJob?.cancel()
        chatSocket.disconnect()
        val activity = _state.value.chatActivities[chat.id]
        // Reopening the same chat keeps the loaded messages; a different chat starts from its
        // locally cached history.
        val initialMessages = if (_state.value.activeChat?.id == chat.id) {
            _state.value.chatMessages
        } else {
            SecureMessages[sessionStore].cachedHistory(chat.id)
        }
        // Typing flags come from the chat's current activity, and the disappearing timer is kept
        // only when the same chat is reopened.
        _state.value = _state.value.copy(
            activeChat = chat,
            chatMessages = initialMessages,
            activeChatPeerTyping = activity == "typing",
            activeChatPeerVoiceRecording = activity == "voice_recording",
            disappearingSeconds = if (_state.value.activeChat?.id == chat.id) _state.value.disappearingSeconds else AppUiState().disappearingSeconds,
        )
        conversationHistoryJob?.cancel()
        conversationHistoryJob = viewModelScope.launch {
            // Every change of local history is merged into the timeline while this chat is still
            // open.
            SecureMessages[sessionStore].observeHistory(chat.id).collect { history ->
                if (_state.value.activeChat?.id != chat.id) return@collect
                _state.value = _state.value.copy(
                    chatMessages = mergeChatHistory(chat.id, history, latestPage = false),
                )
            }
        }
        connectChatSocket(chat.id)
        SecureMessages[sessionStore].requestCallHistorySync()
        // The policy is applied only if the same chat is still open when it arrives.
        viewModelScope.launch {
            runCatching { api.disappearing(chat.id) }.getOrNull()?.takeIf { it.isSuccessful }
                ?.body()?.let { policy ->
                    if (_state.value.activeChat?.id == chat.id) {
                        _state.value = _state.value.copy(disappearingSeconds = policy.seconds)
                    }
                }
        }
    }

    /**
     * Keeps the open chat updated. Communities are polled over HTTP; private chats rely on the
     * realtime event connection.
     */
    private fun connectChatSocket(chatId: Long) {
        // Negative ids are communities: they are polled instead of using the realtime socket.
        if (chatId < 0) {
            communityPollJob?.cancel()
            communityPollJob = viewModelScope.launch {
                // The loop ends when another chat is opened or the app goes to the background.
                // Each round fetches the latest messages and the community record, then waits 60
                // seconds with realtime events connected and 8 seconds without.
                while (true) {
                    val activeChat = _state.value.activeChat ?: return@launch
                    if (activeChat.id != chatId || !RealtimeManager.isAppForeground()) return@launch
                    val response = runCatching { api.chatMessages(chatId) }.getOrNull()
                    if (response?.isSuccessful == true) {
                        if (_state.value.activeChat?.id == chatId) {
                            _state.value = _state.value.copy(
                                chatMessages = mergeChatHistory(chatId, response.body().orEmpty(), latestPage = true),
                                chatConnected = true,
                            )
                        }
                    }
                    if (RealtimeManager.isAppForeground()) {
                        val community = runCatching { api.community(-chatId) }.getOrNull()?.body()
                        if (community != null && _state.value.activeChat?.id == chatId) {
                            val merged = mergeChatSnapshot(community.chat(), _state.value.activeChat)
                            _state.value = _state.value.copy(
                                activeChat = merged,
                                chats = upsertChat(_state.value.chats, merged),
                            )
                        }
                    }
                    delay(if (RealtimeManager.eventsConnected.value) 60_000L else 8_000L)
                }
            }
            return
        }
        // For private chats the connected flag mirrors the realtime connection, which is started
        // when down.
        _state.value = _state.value.copy(chatConnected = RealtimeManager.eventsConnected.value)
        if (!RealtimeManager.eventsConnected.value) RealtimeManager.ensureConnected()
    }

    /**
     * Resends a failed message under its original client id, so the placeholder and the delivered
     * message can be matched.
     */
    fun retryChatMessage(message: MessageDto) {
        val clientId = message.client_id ?: return
        viewModelScope.launch {
            try {
                val messages = SecureMessages.get(sessionStore)
                // A media message with no stored request is uploaded again from its local file or
                // Uris. Any other message is resent from the request SecureMessages kept and then
                // merged as delivered.
                if (!messages.hasPendingRequest(clientId) && (
                        message.kind in setOf("voice", "video", "photo", "media_video")
                        )) {
                    when (message.kind) {
                        "voice" -> sendVoiceMessage(File(requireNotNull(Uri.parse(message.media_url).path)), message.duration_ms, retryClientId = clientId)
                        "video" -> sendVideoMessage(File(requireNotNull(Uri.parse(message.media_url).path)), message.duration_ms, retryClientId = clientId)
                        else -> sendChatMedia(
                            message.media_items.map { Uri.parse(it.url) }.ifEmpty { listOf(Uri.parse(message.media_url)) },
                            message.text,
                            retryClientId = clientId,
                        )
                    }
                    return@launch
                }
                val delivered = messages.retryMessage(clientId)
                handleChatMessage(delivered, clientId, _state.value.chats.firstOrNull { it.id == delivered.chat_id })
            } catch (e: CancellationException) { throw e } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Sends a text message to the open chat. An optimistic row appears at once, and the server
     * reply replaces it through handleChatMessage or rollbackOptimistic marks it failed.
     */
    fun sendChatMessage(text: String, expiresInSeconds: Int?) {
        val cleanText = text.trim()
        val chat = _state.value.activeChat ?: return
        val user = _state.value.me ?: return
        if (cleanText.isBlank()) return
        // The timer must be between zero and 604800 seconds, which is seven days; null means no
        // timer.
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }

        // OPTIMISTIC UI: стабильный clientId + временный tempId.
        val clientId = java.util.UUID.randomUUID().toString()
        // Community chats take ids from the decreasing tempIds counter. Private chats derive the
        // id from the client id with securePendingId, which chat.updated handling recomputes to
        // remove the same placeholder.
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId

        // Marks the chat list as changed locally, so a loadChats in flight merges rather than
        // overwrites.
        chatUpdateVersion += 1

        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = user.id,
            text = cleanText,
            kind = "text",
            created_at = java.time.Instant.now().toString(),
            sender = ChatPeerDto(id = user.id, username = user.username, display_name = user.display_name, role = user.role, avatar_url = user.avatar_url),
            local_status = "sending",
            client_id = clientId,
        )
        // The placeholder joins the timeline, and the chat moves to the top of the list with it as
        // preview.
        val optimisticMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic))
        _state.value = _state.value.copy(
            chatMessages = optimisticMessages,
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )

        viewModelScope.launch {
            // The chat is captured so the reply is matched to the chat it was sent from, even if
            // another chat is open by then.
            val originatingChat = chat
            val request = ChatMessageSendRequest(text = cleanText, client_id = clientId, expires_in_seconds = expiresInSeconds)
            val response = try {
                api.sendChatMessage(chat.id, request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A network failure marks the placeholder failed; cancellation is rethrown and
                // leaves it as sending.
                rollbackOptimistic(clientId, tempId, networkError(e), originatingChat)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                handleChatMessage(body, clientId, originatingChat)
            } else {
                rollbackOptimistic(clientId, tempId, errorText(response), originatingChat)
            }
        }
    }

    /**
     * Sends a reply quoting another message; with no quoted message it falls back to
     * sendChatMessage.
     */
    fun sendChatReply(text: String, replyToId: Long?, expiresInSeconds: Int? = null) {
        // Без цитируемого сообщения отправляется обычное сообщение.
        if (replyToId == null) { sendChatMessage(text, expiresInSeconds); return }
        val cleanText = text.trim()
        val chat = _state.value.activeChat ?: return
        val user = _state.value.me ?: return
        if (cleanText.isBlank()) return
        // The same timer range and optimistic flow as sendChatMessage, with reply_to_id set on
        // both the placeholder and the request.
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }

        // OPTIMISTIC UI: стабильный clientId + временный tempId.
        val clientId = java.util.UUID.randomUUID().toString()
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion += 1

        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = user.id,
            text = cleanText,
            kind = "text",
            created_at = java.time.Instant.now().toString(),
            sender = ChatPeerDto(id = user.id, username = user.username, display_name = user.display_name, role = user.role, avatar_url = user.avatar_url),
            local_status = "sending",
            client_id = clientId,
            reply_to_id = replyToId,
        )
        val optimisticMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic))
        _state.value = _state.value.copy(
            chatMessages = optimisticMessages,
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )

        viewModelScope.launch {
            val originatingChat = chat
            val request = ChatMessageSendRequest(
                text = cleanText,
                client_id = clientId,
                reply_to_id = replyToId,
                expires_in_seconds = expiresInSeconds,
            )
            val response = try {
                api.sendChatMessage(chat.id, request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                rollbackOptimistic(clientId, tempId, networkError(e), originatingChat)
                return@launch
            }
            val body = response.body()
            if (response.isSuccessful && body != null) {
                handleChatMessage(body, clientId, originatingChat)
            } else {
                rollbackOptimistic(clientId, tempId, errorText(response), originatingChat)
            }
        }
    }

    /**
     * Edits a message and replaces it in the timeline and in any chat preview that shows it.
     */
    fun editChatMessage(messageId: Long, text: String) {
        val cleanText = text.trim()
        if (cleanText.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.editMessage(messageId, MessageEditRequest(cleanText))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                response.body()?.let { updated ->
                    val updatedMessage = updated
                    val updatedMessages = _state.value.chatMessages.map { if (it.id == updatedMessage.id) updatedMessage else it }
                    val updatedChats = _state.value.chats.map { chatItem ->
                        if (chatItem.last_message?.id == updatedMessage.id) chatItem.copy(last_message = updatedMessage) else chatItem
                    }
                    val updatedActive = _state.value.activeChat
                        ?.let { active -> if (active.last_message?.id == updatedMessage.id) active.copy(last_message = updatedMessage) else active }
                    _state.value = _state.value.copy(
                        chatMessages = updatedMessages,
                        chats = updatedChats,
                        activeChat = updatedActive,
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Reacts to a message and replaces it in the timeline, in list previews and in the open chat's
     * preview.
     */
    fun reactChatMessage(messageId: Long, emoji: String) {
        viewModelScope.launch {
            try {
                val response = api.reactMessage(messageId, MessageReactionRequest(emoji))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                response.body()?.let { updated ->
                    _state.value = _state.value.copy(
                        chatMessages = _state.value.chatMessages.map { if (it.id == updated.id) updated else it },
                        chats = _state.value.chats.map {
                            if (it.last_message?.id == updated.id) it.copy(last_message = updated) else it
                        },
                        activeChat = _state.value.activeChat?.let {
                            if (it.last_message?.id == updated.id) it.copy(last_message = updated) else it
                        }
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Deletes a message for the user or for everyone and removes it from the timeline; chat
     * previews are left to later updates.
     */
    fun deleteChatMessage(messageId: Long, forEveryone: Boolean) {
        viewModelScope.launch {
            try {
                val response = api.deleteMessage(messageId, forEveryone)
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                _state.value = _state.value.copy(
                    chatMessages = _state.value.chatMessages.filter { it.id != messageId }
                )
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Removes a set of deleted messages from the timeline and clears previews that show one of
     * them, then reloads chats to get the new previews.
     */
    fun applyDeletedMessageBatch(ids: Set<Long>) {
        chatUpdateVersion++
        _state.value = _state.value.copy(
            chatMessages = _state.value.chatMessages.filterNot { it.id in ids },
            chats = _state.value.chats.map { chat ->
                if (chat.last_message?.id in ids) chat.copy(last_message = null) else chat
            },
        )
        loadChats()
    }

    /**
     * Sets the disappearing timer of the open chat; the server's value is shown only if the same
     * chat is still open.
     */
    fun setDisappearingMessages(seconds: Int) {
        val chat = _state.value.activeChat ?: return
        viewModelScope.launch {
            try {
                val response = api.setDisappearing(chat.id, DisappearingMessagesRequest(seconds))
                if (!response.isSuccessful) {
                    setMessage(errorText(response))
                    return@launch
                }
                if (_state.value.activeChat?.id == chat.id) {
                    _state.value = _state.value.copy(
                        disappearingSeconds = response.body()?.seconds ?: 0
                    )
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Sends a recorded voice file to the open chat. The optimistic row plays the local file while
     * the upload runs, and a retry reuses the old client id and with it the same placeholder id.
     */
    fun sendVoiceMessage(
        file: File,
        durationMs: Int,
        expiresInSeconds: Int? = null,
        retryClientId: String? = null,
    ) {
        val chat = _state.value.activeChat ?: return
        val me = _state.value.me ?: return
        if (expiresInSeconds != null && expiresInSeconds !in 0..604800) {
            setMessage("Некорректный таймер сообщения")
            return
        }
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        val optimisticId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = optimisticId
        chatUpdateVersion++
        val localUriString = Uri.fromFile(file).toString()
        val optimistic = MessageDto(
            id = optimisticId,
            chat_id = chat.id,
            sender_id = me.id,
            text = "",
            kind = "voice",
            media_url = localUriString,
            duration_ms = durationMs,
            created_at = Instant.now().toString(),
            sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url),
            local_status = "sending",
            client_id = clientId,
        )
        _state.value = _state.value.copy(
            chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)),
            chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic))
        )
        // The upload and the final merge or rollback happen in the suspend overload that gets the
        // chat, the placeholder and the file.
        viewModelScope.launch { sendVoiceMessage(chat, clientId, optimistic, file, optimisticId, durationMs, expiresInSeconds) }
    }

    /**
     * Sends a recorded video note the same way as a voice message, with the local file as the
     * placeholder's media.
     */
    fun sendVideoMessage(file: File, durationMs: Int, expiresInSeconds: Int? = null, retryClientId: String? = null) {
        val chat = _state.value.activeChat
        val me = _state.value.me
        if (chat == null || me == null) return
        if (expiresInSeconds != null && expiresInSeconds !in 0..604_800) {
            setMessage("Некорректный таймер сообщения")
            return
        }
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion++
        val now = Instant.now().toString()
        val localUri = Uri.fromFile(file).toString()
        val optimistic = MessageDto(id = tempId, chat_id = chat.id, sender_id = me.id, kind = "video", media_url = localUri, duration_ms = durationMs, created_at = now, local_status = "sending", client_id = clientId, sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url))
        _state.value = _state.value.copy(chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)), chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic)))
        viewModelScope.launch { sendVideoMessageBody(chat, clientId, optimistic, file, tempId, durationMs, expiresInSeconds) }
    }

    /**
     * Sends up to ten photos, or one video, with an optional caption; duplicates are removed
     * first.
     */
    fun sendChatMedia(uris: List<Uri>, caption: String = "", retryClientId: String? = null) {
        val chat = _state.value.activeChat
        val me = _state.value.me
        if (chat == null || me == null) return
        val selected = uris.distinct()
        if (selected.isEmpty()) return
        if (selected.size > 10) {
            setMessage("Можно отправить до 10 фотографий")
            return
        }
        if (selected.size > 1 && selected.any { app.contentResolver.getType(it).orEmpty().startsWith("video/") }) {
            setMessage("Видео отправляется отдельно")
            return
        }
        // The kind comes from the first item's MIME type: video types become media_video,
        // everything else photo.
        val kind = if (app.contentResolver.getType(selected.first()).orEmpty().lowercase(Locale.ROOT).startsWith("video/")) "media_video" else "photo"
        val clientId = retryClientId ?: UUID.randomUUID().toString()
        val tempId = if (chat.isCommunity) tempIds.getAndDecrement() else securePendingId(clientId)
        pendingOptimistic[clientId] = tempId
        chatUpdateVersion++
        val now = Instant.now().toString()
        // Placeholder attachments get ids -1, -2 and so on, one per selected item. The caption is
        // trimmed and cut to 4000 characters.
        val optimistic = MessageDto(
            id = tempId,
            chat_id = chat.id,
            sender_id = me.id,
            text = caption.trim().take(4000),
            kind = kind,
            media_url = selected.first().toString(),
            local_status = "sending",
            client_id = clientId,
            sender = ChatPeerDto(me.id, me.username, me.display_name, me.role, me.avatar_url),
            created_at = now,
            media_items = selected.mapIndexed { index, uri ->
                MediaAttachmentDto((-(index + 1)).toLong(), if (kind == "photo") "image" else "video", uri.toString())
            },
        )
        _state.value = _state.value.copy(chatMessages = reconcileTimeline(_state.value.chatMessages, listOf(optimistic)), chats = upsertChat(_state.value.chats, chat.copy(last_message = optimistic)))
        viewModelScope.launch { runSendChatMedia(chat, clientId, optimistic, selected, me, kind, tempId) }
    }

    private fun flushPendingChatSends() {
        val chat = _state.value.activeChat ?: return
        if (!_state.value.chatConnected || chat.isCommunity) return
        val textResends = arrayListOf<String>()
        pendingTextOutbound.forEach { (clientId, pending) ->
            if (pending.first == chat.id &&
                chatSocket.send(pending.second, clientId, pending.third)
            ) textResends.add(clientId)
        }
        textResends.forEach(pendingTextOutbound::remove)
        val voiceResends = arrayListOf<String>()
        pendingVoiceOutbound.forEach { (clientId, pending) ->
            if (pending.first == chat.id &&
                chatSocket.sendVoice(pending.second, pending.third, clientId, pending.expiresInSeconds)
            ) voiceResends.add(clientId)
        }
        voiceResends.forEach(pendingVoiceOutbound::remove)
    }

    // Marks the optimistic message failed and drops its queued resends.
    internal fun rollbackOptimistic(clientId: String, tempId: Long, errorMessage: String, originatingChat: ChatDto) {
        // All queued state for the client id is dropped, so a late reply for it no longer finds a
        // placeholder to replace.
        pendingOptimistic.remove(clientId)
        pendingTextOutbound.remove(clientId)
        pendingVoiceOutbound.remove(clientId)
        val current = _state.value
        val updatedMessages = current.chatMessages.map { message ->
            if (message.id == tempId) {
                message.copy(local_status = "failed")
            } else {
                message
            }
        }
        // Chat-list previews that still show the optimistic message are marked failed as well.
        _state.value = current.copy(
            message = errorMessage,
            chats = current.chats.map { chat -> restoreChat(originatingChat, tempId, chat) },
            activeChat = current.activeChat?.let { activeChat -> restoreChat(originatingChat, tempId, activeChat) },
            chatMessages = updatedMessages
        )
        // For private chats the failed row is stored with SecureMessages so retryChatMessage can
        // find it later.
        if (!originatingChat.isCommunity) {
            updatedMessages.firstOrNull { it.id == tempId }?.let {
                viewModelScope.launch {
                    SecureMessages.get(sessionStore).stagePending(clientId, it)
                }
            }
        }
    }

    /**
     * Marks the preview failed only when this chat is the one the message came from and its
     * preview is still the placeholder.
     */
    private fun restoreChat(originatingChat: ChatDto, tempId: Long, chat: ChatDto): ChatDto {
        if (chat.id != originatingChat.id) return chat
        val preview = chat.last_message ?: return chat
        return if (preview.id == tempId) chat.copy(last_message = preview.copy(local_status = "failed")) else chat
    }

    /**
     * Merges a message confirmed by the server into the timeline and the chat list. The
     * placeholder named by clientId is replaced, receipts already known are kept, and the preview
     * moves only to a message that is not older.
     */
    internal fun handleChatMessage(message: MessageDto, clientId: String?, originatingChat: ChatDto?) {
            chatUpdateVersion += 1
            // The pending maps are emptied for this client id; optimisticDb holds the placeholder
            // id, or null when no send was pending.
            val optimisticDb = clientId?.let { cid ->
                pendingTextOutbound.remove(cid)
                pendingVoiceOutbound.remove(cid)
                pendingOptimistic.remove(cid)
            }
            _state.value.let { current0 ->
                if (!current0.loggedIn) return@handleChatMessage
                // A message sent from this device whose sender is no longer the signed-in user
                // belongs to a previous account and is skipped.
                if (originatingChat != null && current0.me?.id != message.sender_id) {
                    return@let
                }
                // A message covered by a confirmed clear only removes its placeholder from the
                // open timeline.
                if (messageWasCleared(message)) {
                    if (optimisticDb != null) {
                        val active = current0.activeChat
                        if (active != null && active.id == message.chat_id) {
                            _state.value = current0.copy(
                                chatMessages = current0.chatMessages.filterNot { it.id == optimisticDb },
                            )
                        }
                    }
                    return@let
                }
                val isActive = current0.activeChat?.id == message.chat_id
                val chatMsgs = current0.chatMessages
                val replacedOptimistic = if (optimisticDb != null) {
                    chatMsgs.filterNot { it.id == optimisticDb }
                } else {
                    chatMsgs
                }
                val mergedMessages = if (!isActive) {
                    chatMsgs
                } else {
                    // The server message replaces a row with the same id or client id in place,
                    // keeping earlier delivered and read times; otherwise it is appended.
                    val idx = replacedOptimistic.indexOfFirst {
                        it.id == message.id ||
                            (message.client_id != null && it.client_id == message.client_id)
                    }
                    if (idx >= 0) {
                        replacedOptimistic.toMutableList().also { list ->
                            val prev = list[idx]
                            list[idx] = message.copy(
                                delivered_at = prev.delivered_at ?: message.delivered_at,
                                read_at = prev.read_at ?: message.read_at,
                            )
                        }
                    } else {
                        replacedOptimistic + message
                    }
                }
                val listChat = current0.chats.firstOrNull { it.id == message.chat_id }
                val openChatForList = current0.activeChat?.takeIf { isActive }
                    ?: originatingChat?.takeIf { it.id == message.chat_id }
                // The row to update is the list copy, else the open chat, else the chat the
                // message was sent from.
                val targetChat = listChat ?: openChatForList
                val previous = targetChat?.last_message
                // The chat preview only moves to this message unless it is older than a different preview message.
                val isNewer = previous?.let { preview ->
                    preview.id == message.id ||
                        (optimisticDb != null && preview.id == optimisticDb) ||
                        (
                            message.created_at != null &&
                                preview.created_at != null &&
                                message.created_at!! >= preview.created_at!!
                            )
                } ?: true
                // Receipt times from the old preview carry over only when it is this same message.
                val mergedLast = previous?.takeIf {
                    it.id == message.id || (message.client_id != null && it.client_id == message.client_id)
                }
                val withStatus = message.copy(
                    delivered_at = mergedLast?.delivered_at ?: message.delivered_at,
                    read_at = mergedLast?.read_at ?: message.read_at,
                )
                val upsertChatRow = targetChat?.let { chat ->
                    if (isNewer) chat.copy(last_message = withStatus) else chat
                }
                // The preview row moves to the top of the list through upsertChat, and the open
                // chat takes the same row.
                _state.value = current0.copy(
                    chats = if (upsertChatRow != null) upsertChat(current0.chats, upsertChatRow) else current0.chats,
                    activeChat = if (isActive && upsertChatRow != null) upsertChatRow else current0.activeChat,
                    chatMessages = mergedMessages,
                )
            }
    }

    /**
     * Tells the open chat's members whether a voice recording is running.
     */
    fun onVoiceRecording(active: Boolean) {
            val chatId = _state.value.activeChat?.id ?: return
                RealtimeManager.sendVoiceRecording(chatId, active = active)
    }

    /**
     * Sends a typing signal while the draft is not blank. Each keystroke restarts the job that
     * later sends the stop; an empty draft sends the stop at once.
     */
    fun onChatTyping(value: String) {
            val chatId = _state.value.activeChat?.id ?: return
                typingStopJob?.cancel()
                if (value.isNotBlank()) {
                    RealtimeManager.sendTyping(chatId, active = true)
                    typingStopJob = viewModelScope.launch {
                        chatTypingStop(chatId)
                    }
                } else {
                    RealtimeManager.sendTyping(chatId, active = false)
                }
    }

    /**
     * Sets or clears one user's activity in a chat. The per-chat summary shows the kind of the
     * first listed user, and the open chat's typing and recording flags are recomputed from all
     * its users.
     */
    internal fun updateChatActivity(chatId: Long, userId: Long, activity: ChatActivityDto?) {
            val chatUsers = ( _state.value.chatActivityUsers[chatId] ?: emptyMap()
                ).toMutableMap()
                if (activity == null) {
                    chatUsers.remove(userId)
                } else {
                    chatUsers[userId] = activity
                }
                val activityUsers = ( _state.value.chatActivityUsers).toMutableMap()
                if (chatUsers.isEmpty()) {
                    activityUsers.remove(chatId)
                } else {
                    activityUsers[chatId] = chatUsers
                }
                val summaryActivities = ( _state.value.chatActivities).toMutableMap()
                if (chatUsers.isEmpty()) {
                    summaryActivities.remove(chatId)
                } else {
                    summaryActivities[chatId] = chatUsers.values.first().kind
                }
                val activeChatId = _state.value.activeChat?.id
                val isActive = activeChatId == chatId
                _state.value = _state.value.copy(
                    chatActivities = summaryActivities,
                    chatActivityUsers = activityUsers,
                        activeChatPeerTyping = if (isActive) chatUsers.values.any { it.kind == "typing" }
                        else _state.value.activeChatPeerTyping,
                        activeChatPeerVoiceRecording = if (isActive)
                        chatUsers.values.any { it.kind == "voice_recording" }
                        else _state.value.activeChatPeerVoiceRecording,
                )
    }

    private fun updatePeerPresenceChat(userId: Long, hidden: Boolean, online: Boolean, lastSeen: String?, chat: ChatDto,): ChatDto =
            chat.copy(
                peer = updatePeerPresencePeer(userId, hidden, online, lastSeen, chat.peer),
            )

    /**
     * Hidden presence shows the user as offline with no last-seen time; otherwise a missing
     * last-seen time keeps the old one.
     */
    private fun updatePeerPresencePeer(userId: Long, hidden: Boolean, online: Boolean, lastSeen: String?, user: ChatPeerDto?,): ChatPeerDto? {
            if (user == null || user.id != userId) return user
                val nextOnline = if (hidden) false else online
                val nextLastSeen = if (hidden) null else lastSeen ?: user.last_seen_at
                return user.copy(online = nextOnline, last_seen_at = nextLastSeen)
    }

    /**
     * Applies a presence change to chat peers, the open chat, the viewed profile and the signed-in
     * user; for the signed-in user the hidden flag is not applied.
     */
    internal fun updatePeerPresence(userId: Long, online: Boolean, lastSeen: String?, hidden: Boolean = false) {
            val current = _state.value
            val updatedChats = current.chats.map { chat ->
                updatePeerPresenceChat(userId, hidden, online, lastSeen, chat)
            }
            val updatedActiveChat = current.activeChat?.let {
                updatePeerPresenceChat(userId, hidden, online, lastSeen, it)
            }
            val updatedMe = current.me?.let { me ->
                if (me.id != userId) me else me.copy(
                    online = online,
                    last_seen_at = lastSeen ?: me.last_seen_at,
                )
            }
            val updatedViewedProfile = current.viewedProfile?.let { user ->
                if (user.id != userId) user else user.copy(
                    online = if (hidden) false else online,
                    last_seen_at = if (hidden) null else lastSeen ?: user.last_seen_at,
                )
            }
            _state.value = current.copy(
                me = updatedMe,
                chats = updatedChats,
                activeChat = updatedActiveChat,
                viewedProfile = updatedViewedProfile,
            )
    }

    // Applies a real-time user event to the UI state.
    internal fun handleUserEvent(event: UserEventEnvelope) {
        // Unknown event types are ignored.
        when (event.type) {
            "chat.updated", "chat.receipt" -> {
                // Marks the chat list as changed, so a loadChats in flight merges rather than
                // overwrites.
                chatUpdateVersion += 1
                // A chat hidden by a confirmed removal is ignored, and a message covered by a
                // clear is treated as absent.
                val eventChat = event.chat?.let { visibleChatAfterRemoval(it) } ?: return
                val currentActive = _state.value.activeChat
                val currentMessages = _state.value.chatMessages
                val serverMessage = event.message?.takeUnless(::messageWasCleared)?.also { message ->
                    if (eventChat.isCommunity) {
                        // Cache the incoming message for community chats.
                        viewModelScope.launch {
                            // Messages of community chats are also written to local history.
                            SecureMessages.get(sessionStore).cacheRemoteHistory(eventChat.id, listOf(message))
                        }
                    }
                }
                val messages = if (currentActive?.id == eventChat.id && serverMessage != null) {
                    // The event's client id removes a pending send of this device, along with its
                    // placeholder row.
                    val clientId = event.client_id
                    val pendingId = clientId?.let {
                        pendingTextOutbound.remove(it)
                        pendingVoiceOutbound.remove(it)
                        pendingOptimistic.remove(it)
                    }
                    val withoutPending = pendingId?.let { currentMessages.filterNot { item -> item.id == it } }
                        ?: currentMessages
                    // Private chats also drop the placeholder whose id securePendingId derives
                    // from the client id, unless that id equals the server message id.
                    val withoutEncryptedPending = if (eventChat.id > 0L && clientId != null) {
                        runCatching { securePendingId(clientId) }.getOrNull()?.let { pending ->
                            withoutPending.filterNot { item -> item.id == pending && item.id != serverMessage.id }
                        } ?: withoutPending
                    } else withoutPending
                    // Call messages are matched by call id, so a later state of the same call
                    // replaces its earlier row.
                    val existingIndex = withoutEncryptedPending.indexOfFirst { item ->
                        item.id == serverMessage.id ||
                            (
                                serverMessage.kind == "call" &&
                                    serverMessage.call_id != null &&
                                    item.kind == "call" &&
                                    item.call_id == serverMessage.call_id
                                )
                    }
                    // A message of kind deleted removes its row, a known message is replaced in
                    // place, and a new one is appended.
                    val updated = when {
                        serverMessage.kind == "deleted" ->
                            withoutEncryptedPending.filterNot { item -> item.id == serverMessage.id }
                        existingIndex >= 0 ->
                            withoutEncryptedPending.toMutableList().also { messagesCopy ->
                                messagesCopy[existingIndex] = serverMessage
                            }
                        else -> withoutEncryptedPending + serverMessage
                    }
                    // placeCallEvents orders call rows in the timeline of private chats.
                    if (eventChat.id > 0) placeCallEvents(updated) else updated
                } else {
                    currentMessages
                }
                val existingEventChat = _state.value.chats.firstOrNull { it.id == eventChat.id }
                // Ignore the stored chat when its last message is the one just deleted,
                // so its preview is not merged back.
                val protectedExistingChat = existingEventChat?.takeUnless { current ->
                    serverMessage?.kind == "deleted" && current.last_message?.id == serverMessage.id
                }
                // When the deleted message was the stored preview, the stored chat is left out of
                // the merge so that preview does not come back.
                val mergedEventChat = mergeChatSnapshot(eventChat, protectedExistingChat)
                _state.value = _state.value.copy(
                    chats = upsertChat(_state.value.chats, mergedEventChat),
                    activeChat = if (currentActive?.id == eventChat.id) mergedEventChat else currentActive,
                    chatMessages = messages,
                )
                val currentUserId = _state.value.me?.id
                // Delivery receipts go only for other users' messages arriving through
                // chat.updated; failures are ignored.
                if (serverMessage != null && currentUserId != null && serverMessage.sender_id != currentUserId &&
                    event.type == "chat.updated"
                ) {
                    viewModelScope.launch {
                        runCatching { api.messageReceipt(serverMessage.id, MessageReceiptRequest("delivered")) }
                    }
                }
            }

            "chat.read" -> {
                // Applies read receipts to the chat preview and, if the chat is open, to every
                // message in the timeline.
                val eventChat = event.chat ?: return
                chatUpdateVersion += 1
                val existing = _state.value.chats.firstOrNull { it.id == eventChat.id }
                val merged = mergeChatSnapshot(eventChat, existing)
                val isActive = _state.value.activeChat?.id == eventChat.id
                val changedIds = event.read_ids.toSet()
                val applyRead = { message: MessageDto ->
                    updateMessageRead(event, changedIds, message)
                }
                val updatedChat = merged.copy(
                    last_message = merged.last_message?.let(applyRead),
                )
                _state.value = _state.value.copy(
                    chats = upsertChat(_state.value.chats, updatedChat),
                    activeChat = if (isActive) updatedChat else _state.value.activeChat,
                    chatMessages = if (isActive) _state.value.chatMessages.map(applyRead) else _state.value.chatMessages,
                )
            }

            "chat.activity", "chat.typing", "chat.recording_voice" -> {
                // Shows or hides another member's typing or recording indicator; events about the
                // signed-in user are ignored.
                val chatId = event.chat_id ?: return
                val userId = event.user_id ?: return
                if (_state.value.me?.id == userId) return
                val key = chatId to userId
                // chat.typing maps to typing and chat.recording_voice to voice_recording;
                // chat.activity uses its own field, defaulting to typing.
                val mode = when (event.type) {
                    "chat.typing" -> "typing"
                    "chat.recording_voice" -> "voice_recording"
                    else -> event.activity ?: "typing"
                }
                // Any mode outside typing, voice_recording and video_recording is ignored.
                if (mode !in setOf("typing", "voice_recording", "video_recording")) return
                // A newer action from the same user replaces the old expiry timer.
                chatActivityClearJobs.remove(key)?.cancel()
                // The display name comes from the event, else from that user's last message, else
                // a fixed placeholder name.
                val peer = event.peer ?: _state.value.chatMessages.lastOrNull { it.sender_id == userId }?.sender
                val name = peer?.let { sender -> sender.display_name?.ifBlank { sender.username } }
                    ?.takeIf { it.isNotBlank() } ?: "Участник"
                val activity = if (event.active == true) ChatActivityDto(userId, name, mode) else null
                updateChatActivity(chatId, userId, activity)
                if (activity != null) {
                    // The indicator clears itself after 6 seconds for typing and 10 seconds for
                    // recording. The job removes its map entry only while it is still the
                    // registered one.
                    chatActivityClearJobs[key] = viewModelScope.launch {
                        // Clear the indicator unless a newer event restarted the timer.
                        delay(if (mode == "typing") 6_000L else 10_000L)
                        updateChatActivity(chatId, userId, null)
                        if (chatActivityClearJobs[key] == currentCoroutineContext()[Job]) chatActivityClearJobs.remove(key)
                    }
                }
            }

            "chat.history.cleared", "chat.deleted" -> {
                // A history clear or chat deletion from another device goes through the same path
                // as a local one; a missing cleared_through_id becomes 0, then chats are reloaded.
                val chatId = event.chat_id ?: return
                applyChatRemoval(
                    ChatRemovalResult(
                        true,
                        chatId,
                        true,
                        event.type == "chat.deleted",
                        event.cleared_through_id ?: 0L,
                    )
                )
                loadChats()
            }

            "media.comment.created" -> {
                // A server count from the event wins over the one inside the comment.
                val comment = event.media_comment ?: return
                acceptMediaComment(comment, event.comments_count ?: comment.comments_count)
            }

            "media.comment.deleted" -> {
                // Both ids are required; a missing one ends handling with no change.
                applyMediaCommentDeleted(
                    commentId = event.comment_id ?: return,
                    mediaId = event.media_id ?: return,
                    count = event.comments_count,
                )
            }

            "media.like.updated" -> {
                // Only the open media's like count is patched.
                val mediaId = event.media_id ?: return
                val likes = event.likes ?: return
                val active = _state.value.activeMedia
                if (active?.id == mediaId) {
                    _state.value = _state.value.copy(activeMedia = active.copy(likes = likes))
                }
            }

            "post.comment.created" -> {
                val comment = event.comment ?: return
                // Same counting rules as a locally posted comment.
                acceptComment(comment, event.comments_count ?: comment.comments_count)
            }

            "post.comment.updated" -> {
                // An edited comment replaces its row in the open sheet, keeping can_delete if
                // either copy allowed it; deleted ids are ignored.
                val comment = event.comment ?: return
                if (comment.id in deletedCommentIds) return
                if (_state.value.commentsPostId == comment.post_id) {
                    _state.value = _state.value.copy(
                        comments = visibleComments(
                            _state.value.comments.map {
                                if (it.id == comment.id) {
                                    comment.copy(can_delete = comment.can_delete || it.can_delete)
                                } else it
                            }
                        )
                    )
                }
            }

            "post.comment.deleted" -> {
                applyCommentDeleted(
                    commentId = event.comment_id ?: return,
                    postId = event.post_id ?: return,
                    count = event.comments_count,
                )
            }

            "post.like.updated" -> {
                // Only the like count is replaced, and liked_by_me is left as it was.
                val postId = event.post_id ?: return
                val likes = event.likes ?: return
                _state.value = _state.value.copy(
                    feed = _state.value.feed.map { updatePostCount(postId, likes, it) },
                    myPosts = _state.value.myPosts.map { updatePostCount(postId, likes, it) },
                    viewedProfilePosts = _state.value.viewedProfilePosts
                        .map { updatePostCount(postId, likes, it) },
                )
            }

            "post.updated" -> {
                // Patches text and media of a post in every list, leaving counters and flags
                // unchanged.
                val post = event.post ?: return
                _state.value = _state.value.copy(
                    feed = patchPostText(post, _state.value.feed),
                    myPosts = patchPostText(post, _state.value.myPosts),
                    viewedProfilePosts = patchPostText(post, _state.value.viewedProfilePosts),
                    savedPosts = patchPostText(post, _state.value.savedPosts),
                )
            }

            "group.presence" -> {
                // Updates online and member counts of a group chat in the list and the open chat.
                val chatId = event.chat_id ?: return
                _state.value = _state.value.copy(
                    chats = _state.value.chats.map { updateChat(chatId, event, it) },
                    activeChat = _state.value.activeChat?.let { updateChat(chatId, event, it) },
                )
            }

            "presence.changed" -> {
                // A missing online flag counts as offline, and presence counts as hidden only when
                // the event says true.
                val userId = event.user_id ?: return
                updatePeerPresence(
                    userId,
                    event.online == true,
                    event.last_seen_at,
                    event.hidden == true,
                )
            }

            "notification.created" -> {
                // Shows a system notification and puts the new item first in the raw list,
                // replacing an older copy with the same id.
                val notification = event.notification ?: return
                LynxNotifications.mention(app, notification)
                updateNotifications(listOf(notification) + rawNotifications.filter { it.id != notification.id })
            }

        }
    }

    /**
     * Copies the editable fields of an updated post; likes, comments and the viewer's own flags
     * stay as they were.
     */
    private fun patchPostText(updated: PostDto, posts: List<PostDto>): List<PostDto> {
        return posts.map { post ->
            if (post.id != updated.id) post
            else post.copy(
                text = updated.text,
                updated_at = updated.updated_at,
                media_url = updated.media_url,
                media_kind = updated.media_kind,
                media_id = updated.media_id,
                media_items = updated.media_items,
            )
        }
    }

    // Marks a message as read (and delivered) unless it was sent by the reader itself.
    private fun updateMessageRead(
        event: UserEventEnvelope,
        readIds: Set<Long>,
        message: MessageDto
    ): MessageDto {
        // Example: with read_through_id 50 and reader 7, message 48 from user 3 gets read_at and
        // delivered_at if they were missing, message 48 from user 7 is unchanged, and message 51
        // changes only when listed in read_ids.
        if (event.reader_id != null && message.sender_id == event.reader_id) return message
        val through = event.read_through_id
        val shouldRead = readIds.contains(message.id) || (through != null && message.id > 0 && message.id <= through)
        if (!shouldRead) return message
        return message.copy(
            read_at = message.read_at ?: event.read_at,
            delivered_at = message.delivered_at ?: event.read_at
        )
    }

    /**
     * Takes online and member counts from the event when present and keeps the old ones otherwise.
     */
    private fun updateChat(chatId: Long, event: UserEventEnvelope, chat: ChatDto): ChatDto {
        if (chat.id != chatId) return chat
        return chat.copy(
            online_count = event.online_count ?: chat.online_count,
            member_count = event.member_count ?: chat.member_count
        )
    }

    /**
     * Replaces only the like count of the matching post.
     */
    private fun updatePostCount(postId: Long, count: Int, post: PostDto): PostDto {
        if (post.id != postId) return post
        return post.copy(likes = count)
    }

    // Refreshes content shortly after the app comes to the foreground, at most once every 15 seconds.
    internal fun scheduleForegroundRefresh() {
        // Needs a session and a visible app, and only one refresh can be pending.
        if (!sessionStore.isLoggedIn() || !RealtimeManager.isAppForeground()) return
        if (foregroundRefreshJob?.isActive == true) return
        foregroundRefreshJob = viewModelScope.launch {
            // The 500 ms wait lets a quick background and foreground switch settle, and both
            // conditions are checked again after it.
            delay(500)
            val now = SystemClock.elapsedRealtime()
            if (!sessionStore.isLoggedIn() || !RealtimeManager.isAppForeground()) return@launch
            if (now - lastForegroundRefresh < 15000L) return@launch
            lastForegroundRefresh = now
            // Realtime is nudged again; the feed reloads only if no feed request runs, keeping the
            // posts already shown.
            runCatching { SecureMessages.get(sessionStore).connected() }
            if (feedLoadJob?.isActive != true) loadFeed(retainWindow = true)
            loadStories()
            loadNotifications(false)
        }
    }

    // Realtime fallback: periodically reconciles the social surfaces with the server,
    // polling more often while realtime is disconnected or the app is in the foreground.
    private fun startReconcileLoop() {
        if (reconcileJob?.isActive == true) return
        reconcileJob = viewModelScope.launch {
            while (sessionStore.isLoggedIn()) {
                val connected = _state.value.realtimeConnected
                val foreground = RealtimeManager.isAppForeground()
                // Example: events connected in the foreground wait 45 s, connected in the
                // background 120 s, disconnected in the foreground 8 s, and disconnected in the
                // background 20 s.
                val delayMs =
                    when {
                        connected && foreground -> 45_000L
                        connected -> 120_000L
                        foreground -> 8_000L
                        else -> 20_000L
                    }
                delay(delayMs)
                // Background rounds only wait; no request is made.
                if (!RealtimeManager.isAppForeground()) continue
                // One failing request ends the rest of the round, and the loop continues with the
                // next delay.
                runCatching {
                    if (!_state.value.realtimeConnected) SecureMessages.get(sessionStore).connected()
                    // The open chat peer's profile is fetched to refresh their online state.
                    _state.value.activeChat?.peer?.username
                        ?.takeIf { it.isNotBlank() }
                        ?.let { username ->
                            api.user(username).let { response -> response.body()?.takeIf { response.isSuccessful } }
                                ?.let { peer -> updatePeerPresence(peer.id, peer.online, peer.last_seen_at, false) }
                        }
                    val notificationsResponse = api.notifications()
                    if (notificationsResponse.isSuccessful) {
                        notificationsResponse.body()?.let { updateNotifications(it.items) }
                    }
                    // With realtime connected, only notifications are reconciled.
                    if (_state.value.realtimeConnected) return@runCatching
                    val now = SystemClock.elapsedRealtime()
                    // While realtime is down, feed and stories reload at most every 45 seconds.
                    if (now - lastSurfaceRepair >= 45_000L) {
                        lastSurfaceRepair = now
                        loadFeed()
                        loadStories()
                    }
                    // The open chat, comment sheet and media viewer are each refreshed and applied
                    // only if still open.
                    _state.value.activeChat?.id?.let { chatId ->
                        val messages = api.chatMessages(chatId)
                        if (messages.isSuccessful && _state.value.activeChat?.id == chatId) {
                            val incoming = messages.body().orEmpty()
                            _state.value = _state.value.copy(chatMessages = mergeChatHistory(chatId, incoming, latestPage = true))
                        }
                    }
                    _state.value.commentsPostId?.let { postId ->
                        val comments = api.comments(postId)
                        if (comments.isSuccessful && _state.value.commentsPostId == postId) {
                            val incoming = visibleComments(comments.body().orEmpty())
                            seenCommentIds += incoming.map { it.id }
                            _state.value = _state.value.copy(comments = incoming)
                        }
                    }
                    _state.value.activeMedia?.id?.let { mediaId ->
                        val comments = api.mediaComments(mediaId)
                        if (comments.isSuccessful && _state.value.activeMedia?.id == mediaId) {
                            val body = comments.body().orEmpty().filterNot { it.id in deletedMediaCommentIds }
                            seenMediaCommentIds.addAll(body.map { it.id })
                            _state.value = _state.value.copy(mediaComments = body)
                        }
                    }
                }
            }
        }
    }

    // Whether messageId lies within the read tail bounded by threshold; chats with a negative id
    // use negative message ids.
    private fun invokeSuspendBeforeTail(threshold: Long?, chatId: Long, messageId: Long): Boolean =
        threshold != null &&
            if (chatId < 0) messageId <= -1_000_000_000_000L && messageId >= threshold
            else messageId > 0 && messageId <= threshold

    /**
     * Reports which messages of the open chat the user has seen, through readVisible or the older
     * read endpoints, and mirrors the result into messages, the chat and notifications; onResult
     * gets true only when the server accepted the read.
     */
    fun acknowledgeChatViewport(
        ids: List<Long>,
        through: Long?,
        onResult: (Boolean) -> Unit
    ) {
        val chatId = _state.value.activeChat?.id ?: return onResult(false)
        val actorId = _state.value.me?.id ?: return onResult(false)
        val requestedChat = _state.value.chats.find { it.id == chatId } ?: _state.value.activeChat
        // Chat mention and reaction notices count as seen when their target message is among the
        // visible ids or inside the read tail. Example for a private chat read through 80: target
        // 75 counts, 81 does not.
        val acknowledgedNoticeIds = rawNotifications
            .filter { notification ->
                notification.target_chat_id == chatId &&
                    notification.target_id?.let { targetId ->
                        (targetId in ids || invokeSuspendBeforeTail(through, chatId, targetId))
                    } == true
            }
            .map { it.id }
            .toSet()
        val loadedMessages = _state.value.chatMessages
        // Reads are not reported while the app is in the background.
        if (!RealtimeManager.isAppForeground()) return onResult(false)
        visibleReadJob = viewModelScope.launch {
            try {
                val useLegacy = SystemClock.elapsedRealtime() < legacyViewportUntil
                val visibleResponse = if (useLegacy) null else api.readVisible(
                    chatId,
                    VisibleReadRequest(ids, through)
                )
                // A 404 means readVisible is not available; it and a skipped call both fall
                // through to the older endpoints below.
                if (visibleResponse != null && visibleResponse.code() != 404) {
                    val body = visibleResponse.body()
                    val returnedChat = body?.chat
                    if (!visibleResponse.isSuccessful || body == null || returnedChat == null) return@launch onResult(false)
                    // Dropped if another account signed in meanwhile.
                    if (_state.value.me?.id != actorId) return@launch onResult(false)
                    val authoritativeReads = body.read_ids.toSet() + ids
                    // If the list row changed since the call, that newer row is kept; otherwise
                    // the server chat is merged with the list row.
                    val currentChat = _state.value.chats.firstOrNull { it.id == chatId }
                        ?.takeIf { it != requestedChat }
                        ?: mergeChatSnapshot(returnedChat, _state.value.chats.firstOrNull { it.id == chatId })
                    val returnedMessages = body.messages.associateBy { it.id }
                    val activeMatches = _state.value.activeChat?.id == chatId
                    val nextActiveChat = if (activeMatches) currentChat else _state.value.activeChat
                    // Messages the server returned replace local copies. Other peer messages that
                    // were read or fall in the tail get read_at set to now, unless they already
                    // have one.
                    val nextMessages = if (activeMatches) _state.value.chatMessages.map { msg ->
                        var next = returnedMessages[msg.id]
                        if (next == null && msg.sender_id != _state.value.me?.id && (msg.id in authoritativeReads || invokeSuspendBeforeTail(through, chatId, msg.id))) {
                            next = msg.copy(read_at = msg.read_at ?: Instant.now().toString())
                        }
                        next ?: msg
                    } else _state.value.chatMessages
                    _state.value = _state.value.copy(
                        chats = upsertChat(_state.value.chats, currentChat),
                        activeChat = nextActiveChat, chatMessages = nextMessages,
                    )
                    // Only mention and reaction notices are marked read locally here.
                    updateNotifications(rawNotifications.map { if (it.id in acknowledgedNoticeIds && it.type in setOf("chat_mention", "message_reaction")) { it.copy(read = true) } else it })
                    // System notifications for the chat are cleared only when nothing unread or
                    // mentioned remains.
                    if (currentChat.unread_count == 0 && currentChat.mention_count == 0) {
                        LynxNotifications.markRead(app, chatId)
                    }
                    return@launch onResult(true)
                }
                // After a 404 the visible-read endpoint is skipped for one minute.
                if (visibleResponse?.code() == 404) {
                    legacyViewportUntil = SystemClock.elapsedRealtime() + 60_000
                }
                // With a read-through point the whole chat is marked read, communities send
                // nothing, and otherwise each visible unread peer message gets a read receipt. Any
                // failed receipt ends with false.
                val committedMessages = when {
                    through != null -> {
                        val markedReadResponse = api.markChatRead(chatId)
                        if (!markedReadResponse.isSuccessful) return@launch onResult(false)
                        markedReadResponse.body().orEmpty()
                    }
                    chatId <= 0 -> emptyList()
                    else -> {
                        loadedMessages.filter { it.id in ids && it.sender_id != actorId && it.read_at == null }
                            .map { message ->
                                val response = api.messageReceipt(message.id, MessageReceiptRequest("read"))
                                if (!response.isSuccessful) return@launch onResult(false)
                                response.body() ?: message
                            }
                    }
                }
                if (_state.value.me?.id != actorId) return@launch onResult(false)
                if (_state.value.activeChat?.id == chatId && committedMessages.isNotEmpty()) {
                    val returnedMessages = committedMessages.associateBy { it.id }
                    _state.value = _state.value.copy(chatMessages = _state.value.chatMessages.map {
                        returnedMessages[it.id] ?: it
                    })
                }
                // Each acknowledged notice is marked read on the server; an exception here ends in
                // onResult(false).
                acknowledgedNoticeIds.forEach { api.readNotification(it) }
                updateNotifications(rawNotifications.map {
                    if (it.id in acknowledgedNoticeIds) it.copy(read = true) else it
                })
                loadChats()
                onResult(true)
            } catch (_: Exception) { onResult(false) }
        }
    }

    // Clears the chat's unread count and swaps in the messages the server returned as read.
    private fun markChatRead(chatId: Long) {
        viewModelScope.launch {
            runCatching {
                val response = api.markChatRead(chatId)
                if (response.isSuccessful) {
                    val readMessagesById = response.body().orEmpty().associateBy { it.id }
                    val updatedChats = _state.value.chats.map { chat ->
                        if (chat.id == chatId) chat.copy(unread_count = 0) else chat
                    }
                    val updatedActiveChat = _state.value.activeChat?.let { chat ->
                        if (chat.id == chatId) chat.copy(unread_count = 0) else chat
                    }
                    val updatedMessages = if (readMessagesById.isEmpty()) {
                        _state.value.chatMessages
                    } else {
                        _state.value.chatMessages.map { message ->
                            readMessagesById[message.id] ?: message
                        }
                    }
                    _state.value = _state.value.copy(
                        chats = updatedChats,
                        activeChat = updatedActiveChat,
                        chatMessages = updatedMessages
                    )
                }
            }
        }
    }

    /**
     * Thin wrapper so callers can pass lateSnapshot only when needed.
     */
    private fun mergeChatSnapshot(
        fresh: ChatDto,
        current: ChatDto?,
        lateSnapshot: Boolean = false
    ): ChatDto {
        return mergeLatestChatSnapshot(fresh, current, lateSnapshot)
    }

    /**
     * Puts the chat at the top and removes its old copy. A chat hidden by a confirmed removal is
     * only removed.
     */
    private fun upsertChat(chats: List<ChatDto>, chat: ChatDto): List<ChatDto> {
        return visibleChatAfterRemoval(chat)?.let { visibleChat ->
            listOf(visibleChat) + chats.filterNot { existing -> existing.id == chat.id }
        } ?: chats.filterNot { existing -> existing.id == chat.id }
    }

    /**
     * Closes the open chat. It stops history and polling jobs, tells the chat that typing and
     * recording stopped, clears all activity indicators and timers, and disconnects the chat
     * socket.
     */
    fun closeChat() {
        conversationHistoryJob?.cancel()
        conversationHistoryJob = null
        historyLoadJob?.cancel()
        historyLoadJob = null
        historyLoadTarget = null
        communityPollJob?.cancel()
        communityPollJob = null
        _state.value.activeChat?.id?.let { closingChatId ->
            RealtimeManager.sendTyping(closingChatId, false)
            RealtimeManager.sendVoiceRecording(closingChatId, false)
        }
        typingStopJob?.cancel()
        typingClearJob?.cancel()
        voiceRecordingClearJob?.cancel()
        chatActivityClearJobs.values.forEach(Job::cancel)
        chatActivityClearJobs.clear()
        _state.value = _state.value.copy(chatActivities = emptyMap(), chatActivityUsers = emptyMap())
        chatSocket.disconnect()
        _state.value = _state.value.copy(
            activeChat = null,
            chatMessages = emptyList()
        )
    }

    /**
     * Loads call, last-seen, followers and following privacy settings together with their
     * exception lists and call candidates. The six requests run one after another.
     */
    fun loadCallSettings() {
        viewModelScope.launch {
            try {
                val settingsResp = api.callSettings()
                val exceptionsResp = api.callExceptions()
                val candidatesResp = api.callCandidates()
                val lastSeenResp = api.lastSeenSettings()
                val followersResp = api.followersPrivacy()
                val followingResp = api.followingPrivacy()
                // A failed request keeps the value already in the state.
                _state.value = _state.value.copy(
                    callPrivacy = if (settingsResp.isSuccessful) settingsResp.body()?.privacy ?: "everyone" else _state.value.callPrivacy,
                    callExceptions = if (exceptionsResp.isSuccessful) exceptionsResp.body() ?: emptyList() else _state.value.callExceptions,
                    callCandidates = if (candidatesResp.isSuccessful) candidatesResp.body() ?: emptyList() else _state.value.callCandidates,
                    lastSeenPrivacy = if (lastSeenResp.isSuccessful) lastSeenResp.body()?.privacy ?: "everyone" else _state.value.lastSeenPrivacy,
                    lastSeenExceptions = if (lastSeenResp.isSuccessful) lastSeenResp.body()?.exceptions ?: emptyList() else _state.value.lastSeenExceptions,
                    followersPrivacy = if (followersResp.isSuccessful) followersResp.body()?.privacy ?: "everyone" else _state.value.followersPrivacy,
                    followersPrivacyExceptions = if (followersResp.isSuccessful) followersResp.body()?.exceptions ?: emptyList() else _state.value.followersPrivacyExceptions,
                    followingPrivacy = if (followingResp.isSuccessful) followingResp.body()?.privacy ?: "everyone" else _state.value.followingPrivacy,
                    followingPrivacyExceptions = if (followingResp.isSuccessful) followingResp.body()?.exceptions ?: emptyList() else _state.value.followingPrivacyExceptions
                )
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Sets who may call; the server's value wins, falling back to the requested one.
     */
    fun updateCallPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val resp = api.updateCallSettings(CallSettingsRequest(value))
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(callPrivacy = resp.body()?.privacy ?: value)
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Searches users who can be added as call exceptions; the query is trimmed and loses a leading
     * "@".
     */
    fun searchCallCandidates(query: String) {
        viewModelScope.launch {
            try {
                val q = query.trim().removePrefix("@")
                val resp = api.callCandidates(q)
                if (resp.isSuccessful) {
                    _state.value = _state.value.copy(callCandidates = resp.body() ?: emptyList())
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Adding or removing any privacy exception reloads all privacy settings through
     * loadCallSettings.
     */
    fun addCallException(username: String) {
        viewModelScope.launch {
            try {
                val resp = api.addCallException(username)
                if (resp.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(errorText(resp))
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun removeCallException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeCallException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Sets who sees last-seen time; failures show the server error.
     */
    fun updateLastSeenPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val response = api.updateLastSeenSettings(LastSeenSettingsRequest(value))
                if (response.isSuccessful) {
                    // Prefer the value confirmed by the server, fall back to the requested one.
                    _state.value = _state.value.copy(
                        lastSeenPrivacy = response.body()?.privacy ?: value
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun addLastSeenException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addLastSeenException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun removeLastSeenException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeLastSeenException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Sets who sees the followers list, keeping the current exceptions when the server returns
     * none.
     */
    fun updateFollowersPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val response = api.updateFollowersPrivacy(SocialPrivacySettingsRequest(value))
                if (response.isSuccessful) {
                    // Prefer the values confirmed by the server, fall back to the requested/current ones.
                    _state.value = _state.value.copy(
                        followersPrivacy = response.body()?.privacy ?: value,
                        followersPrivacyExceptions = response.body()?.exceptions
                            ?: _state.value.followersPrivacyExceptions
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun addFollowersPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addFollowersPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    fun removeFollowersPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeFollowersPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (e: Exception) {
                setMessage(networkError(e))
            }
        }
    }

    /**
     * Sets who sees the following list, with the same fallbacks as followers privacy.
     */
    fun updateFollowingPrivacy(value: String) {
        viewModelScope.launch {
            try {
                val response = api.updateFollowingPrivacy(SocialPrivacySettingsRequest(value))
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        followingPrivacy = response.body()?.privacy ?: value,
                        followingPrivacyExceptions = response.body()?.exceptions ?: _state.value.followingPrivacyExceptions
                    )
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    fun addFollowingPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.addFollowingPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    fun removeFollowingPrivacyException(username: String) {
        viewModelScope.launch {
            try {
                val response = api.removeFollowingPrivacyException(username)
                if (response.isSuccessful) {
                    loadCallSettings()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    /**
     * Opens a followers or following list with a visible loading state.
     */
    fun openSocialList(username: String, kind: String) = loadSocialList(username, kind, false)

    /**
     * Reloads the open list silently, only when it is open and not already loading.
     */
    fun refreshSocialList() {
        val username = socialListUsername ?: return
        if (_state.value.socialListOpen && !_state.value.socialListLoading) {
            loadSocialList(username, socialListKind, true)
        }
    }

    /**
     * Loads a followers or following list for a username. Any kind other than "following" counts
     * as followers, and a blank name is ignored.
     */
    private fun loadSocialList(raw: String, kind: String?, silent: Boolean) {
        val username = raw.trim().removePrefix("@")
        if (username.isBlank()) return
        val normalizedKind = if (kind == "following") "following" else "followers"
        // A silent reload of the list already on screen keeps its users and visibility.
        val sameOpenList = silent &&
            _state.value.socialListOpen &&
            socialListUsername == username &&
            socialListKind == normalizedKind
        // The request id lets loadSocialListRequest drop a response once another list is opened or
        // this one is closed.
        val requestId = ++socialListRequest
        socialListJob?.cancel()

        socialListUsername = username
        socialListKind = normalizedKind
        _state.value = _state.value.copy(
            socialListOpen = true,
            socialListTitle = if (normalizedKind == "followers") "Подписчики" else "Подписки",
            socialListUsers = if (sameOpenList) _state.value.socialListUsers else emptyList(),
            socialListVisible = if (sameOpenList) _state.value.socialListVisible else true,
            socialListLoading = true
        )

        socialListJob = viewModelScope.launch { loadSocialListRequest(normalizedKind, username, requestId) }
    }

    /**
     * Closes the social list and makes any response in flight stale; socialListKind is left as it
     * was.
     */
    fun closeSocialList() {
        socialListRequest += 1
        socialListJob?.cancel()
        socialListUsername = null
        _state.value = _state.value.copy(
            socialListOpen = false,
            socialListUsers = emptyList(),
            socialListLoading = false
        )
    }

    /**
     * Hides a post from the feed on this device only; the next reload can bring it back.
     */
    fun dismissFeedPost(postId: Long) {
        _state.value = _state.value.copy(feed = _state.value.feed.filterNot { it.id == postId })
    }

    /**
     * Unfollows the author of a feed post, removes their posts from the feed by username
     * regardless of case, and forces a feed reload.
     */
    fun unfollowFromFeed(username: String) {
        if (username.isBlank()) return
        viewModelScope.launch {
            try {
                val response = api.unfollow(username)
                if (response.isSuccessful) {
                    _state.value = _state.value.copy(
                        feed = _state.value.feed.filterNot { post ->
                            post.author?.username.equals(username, ignoreCase = true)
                        }
                    )
                    loadFeed(force = true)
                    setMessage("Вы отписались от @$username", error = false)
                    loadMe()
                } else {
                    setMessage(response.errorText())
                }
            } catch (error: Exception) {
                setMessage(networkError(error))
            }
        }
    }

    /**
     * Deletes cached files off the main thread; any exception shows a partial-failure message.
     */
    fun clearLocalCache() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    clearLocalCacheData(getApplication<Application>())
                }
                setMessage("Кэш очищен", error = false)
            } catch (error: Exception) {
                setMessage("Не удалось полностью очистить кэш")
            }
        }
    }

  /**
   * Starts an outgoing call; it is refused while any call exists. ICE settings must load first,
   * and the call then waits in the permission phase for onCallPermissionsGranted or
   * onCallPermissionsDenied.
   */
  fun startCall(peer: ChatPeerDto, kind: String) {
    val current = _state.value.call
    if (current != null) {
      setMessage("Уже есть активный звонок")
      return
    }

    viewModelScope.launch {
      RealtimeManager.ensureConnected()
      val ready = configureIce(forceRelay = false)
      if (!ready) {
        setMessage("Не удалось получить настройки связи. Проверь интернет и повтори")
        return@launch
      }

      val callKind = if (kind == "video") "video" else "audio"
      // A new token and empty signal buffers, so nothing from an earlier call leaks in.
      activeCallToken = UUID.randomUUID().toString()
      pendingIncomingOffer = null
      pendingLocalIce.clear()
      pendingIncomingIce.clear()
      lastCallSignalId = 0L
      receivedSignalIds.clear()

      // Video calls start with camera and speaker on, audio calls with both off.
      _state.value = _state.value.copy(
        call = CallUiState(
          peer = peer,
          kind = callKind,
          direction = "outgoing",
          phase = "permission",
          muted = false,
          cameraEnabled = callKind == "video",
          speakerEnabled = callKind == "video",
        ),
      )
    }
  }

  /**
   * Continues the call once permissions are granted: an outgoing call in the permission phase
   * dials, and a ringing incoming call is accepted.
   */
  fun onCallPermissionsGranted() {
    if (callPermissionJob?.isActive == true) return
    val call = _state.value.call ?: return

    callPermissionJob = viewModelScope.launch {
      val ready = configureIce(forceRelay = false)
      // Without ICE settings, a call that already has a server id is declined or cancelled there
      // before cleanup.
      if (!ready) {
        val current = _state.value.call
        if (current == null) {
          cleanupCall("Не удалось получить настройки связи")
          return@launch
        }
        val callId = current.callId
        if (callId == null) {
          cleanupCall("Не удалось получить настройки связи")
          return@launch
        }
        runCatching {
          api.finishCallHttp(
            callId,
            CallFinishRequest(action = if (current.direction == "incoming") "decline" else "cancel"),
          )
        }
        cleanupCall("Не удалось получить настройки связи")
        return@launch
      }

      val current = _state.value.call
      // The call may have ended or changed while ICE loaded, so the id and direction are compared
      // with the snapshot.
      if (current?.callId != call.callId) return@launch
      if (_state.value.call?.direction != call.direction) return@launch

      if (call.direction == "outgoing" && call.phase == "permission") beginOutgoingCall(call)
      else if (call.direction == "incoming" && call.phase == "ringing") acceptIncomingCallNow(call)
    }
  }

  /**
   * Ends the call when permissions are refused, telling the server if it knows the call, and names
   * the camera in the message only for video.
   */
  fun onCallPermissionsDenied() {
    val call = _state.value.call ?: return

    call.callId?.let { callId ->
      viewModelScope.launch {
        runCatching {
          api.finishCallHttp(callId, CallFinishRequest(action = if (call.direction == "incoming") "decline" else "cancel"))
        }
      }
    }

    cleanupCall("Для звонка нужен доступ к микрофону${if (call.kind == "video") " и камере" else ""}")
  }

  /**
   * Loads ICE servers at most every ten minutes and applies them to WebRTC; it returns false when
   * no usable server is known, keeping the old cache if a fetch fails.
   */
  private suspend fun configureIce(forceRelay: Boolean = false): Boolean {
    val now = System.currentTimeMillis()
    // Кэшируем ICE на 10 минут
    val needRefresh = cachedIceServers.isEmpty() || now - iceConfigFetchedAt >= 10 * 60_000L
    // A list with no non-blank URL is never cached, so the next call asks again.
    if (needRefresh) {
      try {
        val response = api.callConfig()
        if (response.isSuccessful) {
          val body = response.body()
          val servers = body?.ice_servers.orEmpty()
          // НЕ кэшируем пустоту: подождём и попросим снова на следующем вызове.
          if (servers.any { s -> s.urls.any { it.isNotBlank() } }) {
            cachedIceServers = body?.ice_servers.orEmpty()
            cachedTurnEnabled = body?.turn_enabled ?: false
            iceConfigFetchedAt = now
          }
        }
      } catch (e: Exception) {
        // Сервер недоступен — используем кэш
      }
    }

    if (cachedIceServers.isEmpty()) return false
    // relay принудительно — только если сервер сообщил turn_enabled=true
    // И в списке есть хоть один turn-сервер.
    val hasTurn = cachedIceServers.any { sItem ->
      sItem.urls.any { url ->
        url.startsWith("turn:", ignoreCase = true) || url.startsWith("turns:", ignoreCase = true)
      }
    }
    // Relay-only mode needs the caller's request, the server's turn_enabled flag and at least one
    // turn: or turns: URL. Example: forceRelay with only stun: URLs keeps normal mode.
    val relay = forceRelay && cachedTurnEnabled && hasTurn
    relayFallbackActive = relay
    webRtc.setIceConfig(cachedIceServers, relay)
    return cachedIceServers.any { s -> s.urls.any { it.isNotBlank() } }
  }

    /**
     * Dials the peer: the phase goes to preparing, call keys are derived, the connection is
     * prepared off the main thread, the media service starts, and an offer is created.
     */
    private suspend fun beginOutgoingCall(call: CallUiState) {
        // Each missing step ends the call through cleanupCall, which also returns from this
        // function.
        val peer = call.peer ?: return cleanupCall("Получатель не найден")
        val token = activeCallToken ?: return cleanupCall()
        _state.value = _state.value.copy(call = call.copy(phase = "preparing"))
        val keys = try {
            SecureMessages.get(sessionStore).callKeys(
                peer.id,
                call.direction == "outgoing",
            )
        } catch (e: Exception) {
            return cleanupCall("Не удалось настроить сквозное шифрование: ${e.message}")
        }
        callKeyExchange = keys
        val prepared = withContext(Dispatchers.Default) {
            PrepareCallAction(this@AppViewModel, call)()
        }
        if (!prepared) return cleanupCall("Не удалось подготовить WebRTC")

        CallMediaService.start(app, call.kind, peer.display_name.ifBlank { peer.username })
        webRtc.createOffer(BeginOutgoingCallOfferHandler(this, token, peer, call, keys))
    }

    /**
     * Accepts a ringing incoming call. It needs the offer, call keys and a prepared connection,
     * applies buffered remote candidates, and verifies the offer before answering.
     */
    private suspend fun acceptIncomingCallNow(call: CallUiState) {
        val callId = call.callId ?: return cleanupCall()
        // The offer may not have arrived over realtime yet; ask the server for it.
        val offer = pendingIncomingOffer ?: run {
            val pending = runCatching { api.pendingCall() }.getOrNull()
                ?.body()
                ?.takeIf { it.call_id == callId }
            pending?.sdp
        }
        if (offer == null) return cleanupCall("Не удалось получить данные входящего звонка. Повторите вызов")
        // The call may have been ended or replaced while the offer was fetched.
        if (_state.value.call?.callId != callId) return
        val token = activeCallToken ?: return cleanupCall()
        RealtimeService.clearIncomingNotification(app)
        RealtimeManager.clearPendingIncoming(callId)
        pendingLocalIce.clear()
        _state.value = _state.value.copy(call = call.copy(phase = "connecting"))
        val keys = try {
            SecureMessages.get(sessionStore).callKeys(
                call.peer!!.id,
                call.direction == "outgoing",
            )
        } catch (e: Exception) {
            return cleanupCall("Не удалось настроить сквозное шифрование: ${e.message}")
        }
        callKeyExchange = keys
        val prepared = withContext(Dispatchers.Default) {
            prepareIncomingCall(this@AppViewModel, call)
        }
        if (!prepared) return cleanupCall("Не удалось подготовить WebRTC")

        CallMediaService.start(
            app,
            call.kind,
            call.peer?.display_name?.ifBlank { call.peer.username } ?: "Пользователь",
        )
        // Candidates buffered while ringing are added only now, after preparation.
        pendingIncomingIce.forEach { ice ->
            webRtc.addRemoteIce(ice.candidate.orEmpty(), ice.sdp_mid, ice.sdp_mline_index)
        }
        pendingIncomingIce.clear()
        try {
            // The offer must pass end-to-end verification for this call id before it is stripped
            // and applied.
            SecureMessages.get(sessionStore).verifyCall(keys, offer, callId)
        } catch (e: Exception) {
            return cleanupCall("Не удалось проверить сквозное шифрование: ${e.message}")
        }
        webRtc.acceptOffer(keys.strip(offer), AcceptIncomingCallHandler(this, token, callId, keys))
    }

    /**
     * Declines the ringing call on the server, without waiting for the reply, and cleans up at
     * once.
     */
    fun declineIncomingCall() {
        val pending = _state.value.call ?: return
        val callId = pending.callId
        if (callId != null) {
            RealtimeManager.clearPendingIncoming(callId)
            viewModelScope.launch {
                runCatching {
                    api.finishCallHttp(callId, CallFinishRequest(action = "decline"))
                }
            }
        }
        cleanupCall()
    }

    /**
     * Ends the call on the server and locally. A ringing incoming call is declined, an outgoing
     * call still before answer is cancelled, and anything else is ended; call history syncs after
     * a successful reply.
     */
    fun endCall() {
        val pending = _state.value.call ?: return
        val callId = pending.callId
        if (callId != null) {
            val action = when {
                pending.direction == "incoming" && pending.phase == "ringing" -> "decline"
                pending.direction == "outgoing" && pending.phase in setOf("permission", "preparing", "ringing") -> "cancel"
                else -> "end"
            }
            RealtimeManager.clearPendingIncoming(callId)
            viewModelScope.launch {
                runCatching {
                    val response = api.finishCallHttp(callId, CallFinishRequest(action = action))
                    if (response.isSuccessful) {
                        SecureMessages.get(sessionStore).syncCallHistory()
                    }
                }
            }
        }
        cleanupCall()
    }

    /**
     * Flips the microphone and records the new state.
     */
    fun toggleCallMute() {
        val call = _state.value.call ?: return
        val next = !call.muted
        webRtc.setMuted(next)
        _state.value = _state.value.copy(call = call.copy(muted = next))
    }

    /**
     * Flips the camera, for video calls only.
     */
    fun toggleCallCamera() {
        val call = _state.value.call ?: return
        if (call.kind != "video") return
        val next = !call.cameraEnabled
        webRtc.setCameraEnabled(next)
        _state.value = _state.value.copy(call = call.copy(cameraEnabled = next))
    }

    /**
     * Flips the loudspeaker.
     */
    fun toggleCallSpeaker() {
        val call = _state.value.call ?: return
        val next = !call.speakerEnabled
        webRtc.setSpeaker(next)
        _state.value = _state.value.copy(call = call.copy(speakerEnabled = next))
    }

    fun switchCallCamera() {
        webRtc.switchCamera()
    }

    fun bindCallRenderer(renderer: VideoTextureViewRenderer, local: Boolean) {
        webRtc.bindRenderer(renderer, local)
    }

    /**
     * Unbinds only when WebRTC exists, so closing a view never creates it.
     */
    fun unbindCallRenderer(renderer: VideoTextureViewRenderer, local: Boolean) {
        if (webRtcDelegate.isInitialized()) {
            webRtc.unbindRenderer(renderer, local)
        }
    }

    /**
     * If the call is still connecting or reconnecting six seconds later, ICE is restarted in
     * relay-only mode; it does nothing when relay is already active.
     */
    internal fun scheduleRelayFallback(callId: Long) {
        if (relayFallbackActive) return
        relayFallbackJob?.cancel()
        relayFallbackJob = viewModelScope.launch {
            delay(6_000)
            val call = _state.value.call ?: return@launch
            if (call.callId != callId || call.phase !in setOf("connecting", "reconnecting")) return@launch
            relayFallbackActive = true
            restartCallIce(force = true)
        }
    }

    /**
     * Restarts ICE for the current call. Only the outgoing side creates the restart offer, only in
     * connecting, connected or reconnecting, and at most once every four seconds.
     */
    internal fun restartCallIce(force: Boolean = false) {
        val call = _state.value.call ?: return
        val callId = call.callId ?: return
        if (call.phase !in setOf("connected", "reconnecting", "connecting")) return
        val now = System.currentTimeMillis()
        if (now - lastIceRestartAt < 4_000) return
        if (call.direction != "outgoing") return
        lastIceRestartAt = now
        RealtimeManager.ensureConnected()

        viewModelScope.launch {
            // relayFallbackActive decides whether the new ICE config is relay-only.
            if (!configureIce(relayFallbackActive)) return@launch
            webRtc.createIceRestartOffer(RestartCallIceCallback(this@AppViewModel, callId))
        }
    }

    /**
     * Filters events without a signal id that repeat within four seconds. Each arrival refreshes
     * the entry's time, so repeats every three seconds stay duplicates, and entries older than
     * eight seconds are pruned first.
     */
    private fun isDuplicateCallEvent(event: CallSignalEnvelope): Boolean {
        // Events carrying a signal_id are never treated as duplicates here.
        if (event.signal_id != null) return false
        
        // The key joins type, call id, reason, SDP type and hashes of candidate and SDP; a missing
        // call id becomes -1.
        val key = buildString {
            append(event.type)
            append('|')
            append(event.call_id ?: -1L)
            append('|')
            append(event.reason.orEmpty())
            append('|')
            append(event.sdp_type.orEmpty())
            append('|')
            append(event.candidate?.hashCode() ?: 0)
            append('|')
            append(event.sdp?.hashCode() ?: 0)
        }
        val now = System.currentTimeMillis()
        synchronized(recentCallEventKeys) {
            val iterator = recentCallEventKeys.entries.iterator()
            while (iterator.hasNext()) {
                if (now - iterator.next().value > 8_000) {
                    iterator.remove()
                }
            }
            val previous = recentCallEventKeys[key]
            recentCallEventKeys[key] = now
            return previous != null && now - previous < 4_000
        }
    }

    fun handleCallEvent(event: CallSignalEnvelope) {
        // Дедупликация сигналов по (call_id, signal.id).
        if (isDuplicateCallEvent(event)) return
        // Signal ids already seen for the same call are skipped. The set keeps at most 2048 pairs,
        // dropping the oldest.
        event.signal_id?.let { sid ->
            val key = event.call_id to sid
            if (!receivedSignalIds.add(key)) return
            if (receivedSignalIds.size > 2048) receivedSignalIds.remove(receivedSignalIds.first())
            // Курсор только для активного вызова.
            if (event.call_id == _state.value.call?.callId) {
                lastCallSignalId = maxOf(lastCallSignalId, sid)
            }
        }
        when (event.type) {
            "call.incoming" -> {
                val id = event.call_id ?: return
                // Повторное объявление того же вызова: обновляем только offer.
                if (_state.value.call?.callId == id) {
                    // A repeated announcement of the current call only refreshes the stored offer.
                    event.sdp?.takeIf { it.isNotBlank() }?.let { pendingIncomingOffer = it }
                    return
                }
                // A new call while another is active is declined on the server without disturbing
                // the current one.
                if (_state.value.call != null) {
                    // Уже идёт другой звонок — отклоняем новый входящий.
                    if (_state.value.call?.callId != id) {
                        RealtimeManager.clearPendingIncoming(id)
                        viewModelScope.launch {
                            runCatching {
                                api.finishCallHttp(
                                    id,
                                    CallFinishRequest("decline"),
                                )
                            }
                        }
                    }
                    return
                }
                // A new incoming call gets a fresh token and empty buffers and starts ringing;
                // polling covers signals realtime may miss.
                activeCallToken = UUID.randomUUID().toString()
                pendingIncomingOffer = event.sdp
                pendingLocalIce.clear(); pendingIncomingIce.clear()
                _state.value = _state.value.copy(call = CallUiState(
                    id,
                    event.caller,
                    if (event.kind == "video") "video" else "audio",
                    "incoming",
                    "ringing",
                    speakerEnabled = event.kind == "video",
                    cameraEnabled = event.kind == "video",
                ))
                startCallSignalPoll(id)
            }
            "ready" -> Unit
            "error" -> if (_state.value.call == null) {
                // Signalling errors are shown only when no call is running.
                setMessage(event.detail ?: "Ошибка канала сигналинга")
            }

            "call.waiting_peer" -> {
                // Собеседник переподключается — вызов снова в ringing, пользователю показываем статус.
                val call = _state.value.call ?: return
                // The call goes back to ringing while the peer reconnects, with the event's detail
                // or a default text shown.
                _state.value = _state.value.copy(
                    message = event.detail ?: "Собеседник переподключается…",
                    call = call.copy(phase = "ringing"),
                )
            }
            "call.unavailable" -> {
                val call = _state.value.call ?: return
                if (event.call_id != null && event.call_id != call.callId) return
                // Ends the call when the peer cannot be reached, unless the event names a
                // different call.
                cleanupCall(event.detail ?: "Пользователь недоступен")
            }
            "call.ringing" -> {
                // Дедлайн установки вызова снимается до любых early-return.
                callSetupWatchdog?.cancel()
                // The server assigns the id of an outgoing call here, so polling and the local
                // candidates gathered so far can start.
                val call = _state.value.call ?: return
                val id = event.call_id ?: return
                _state.value = _state.value.copy(
                    call = call.copy(callId = id, peer = event.peer ?: call.peer, phase = "ringing"),
                )
                startCallSignalPoll(id)
                flushLocalIce(id)
            }
            "call.accepted" -> {
                val call = _state.value.call ?: return
                if (event.call_id != null && call.callId != event.call_id) return
                val sdpAnswer = event.sdp ?: return
                // The answer is verified, and the media keys installed, before WebRTC applies it;
                // any failure ends the call.
                callSetupWatchdog?.cancel()
                _state.value = _state.value.copy(call = call.copy(phase = "connecting"))
                viewModelScope.launch {
                    try {
                        val exchange = callKeyExchange ?: error("Required value was null.")
                        val id = call.callId ?: error("Required value was null.")
                        SecureMessages.get(sessionStore).verifyCall(exchange, sdpAnswer, id)
                        // Пока шла проверка, звонок мог завершиться или смениться: ключи и answer
                        // применяются только к тому же вызову и тому же обмену ключами.
                        val current = _state.value.call ?: return@launch
                        // The call may have ended or changed during verification, so keys and
                        // answer are applied only to the same call and the same exchange.
                        if (current.callId != id || callKeyExchange !== exchange) return@launch
                        if (!webRtc.installCallKeys(exchange.keys(id))) {
                            error("Не удалось включить шифрование медиа")
                        }
                        _state.value = _state.value.copy(
                            call = _state.value.call?.copy(verificationEmoji = exchange.emoji),
                        )
                        webRtc.applyAnswer(exchange.strip(sdpAnswer))
                        // Starts the six-second relay fallback for this call.
                        scheduleRelayFallback(id)
                    } catch (e: Exception) {
                        cleanupCall("Не удалось проверить сквозное шифрование: ${e.message}")
                    }
                }
            }
            "webrtc.ice" -> {
                val call = _state.value.call ?: return
                if (event.call_id != call.callId) return
                // Входящий в ringing: remote description ещё не установлен — кандидатов откладываем.
                if (call.direction == "incoming" && call.phase == "ringing") {
                    pendingIncomingIce.add(event)
                } else {
                    webRtc.addRemoteIce(event.candidate ?: "", event.sdp_mid, event.sdp_mline_index)
                }
            }
            // Собеседник запросил ICE-рестарт — отвечаем на его offer.
            "webrtc.restart" -> {
                // Answers the peer's ICE restart offer for the current call; the answer is sent
                // through RestartAnswerSignalAction.
                val call = _state.value.call ?: return
                val id = event.call_id ?: return
                if (call.callId != id) return
                val offer = event.sdp ?: return
                webRtc.acceptOffer(offer) { answer ->
                    viewModelScope.launch { RestartAnswerSignalAction(this@AppViewModel, id, answer)() }
                }
            }
            // Answer на наш ICE-рестарт.
            "webrtc.restart.answer" -> {
                // Applies the answer to a restart this side started.
                if (event.call_id != _state.value.call?.callId) return
                val answer = event.sdp ?: return
                webRtc.applyAnswer(answer)
            }
            "call.ended", "call.ended.local" -> {
                // Ends the current call when the peer or server ends it. The latest page of the
                // open chat is reloaded to show the call record, and missed, declined or cancelled
                // calls get a banner.
                val call = _state.value.call ?: return
                if (event.call_id != null && event.call_id != call.callId) return
                event.call_id?.let { RealtimeManager.clearPendingIncoming(it) }
                viewModelScope.launch {
                    runCatching { SecureMessages.get(sessionStore).connected() }
                }
                // Перечитываем последнюю страницу истории активного чата.
                _state.value.activeChat?.let { chat ->
                    val chatId = chat.id
                    // The page is merged only if the same chat is still open.
                    viewModelScope.launch {
                        runCatching { api.chatMessages(chatId) }.getOrNull()
                            ?.takeIf { it.isSuccessful }
                            ?.body()
                            ?.let { page ->
                                // Вливаем страницу, только если пользователь всё ещё в том же чате.
                                val chat = _state.value.activeChat
                                if (chat != null && chat.id == chatId) {
                                    _state.value = _state.value.copy(
                                        chatMessages = mergeChatHistory(chatId, page, latestPage = true),
                                    )
                                }
                            }
                    }
                }
                val terminalMessage = when (event.reason) {
                    "missed" -> "Пропущенный звонок"
                    "declined" -> "Звонок отклонён"
                    "cancelled" -> "Звонок отменён"
                    else -> null
                }
                cleanupCall(terminalMessage)
            }
        }
    }

    /**
     * Sends a local candidate over HTTP; failures are ignored.
     */
    internal fun sendIce(callId: Long, candidate: org.webrtc.IceCandidate) {
        viewModelScope.launch {
            runCatching {
                api.sendCallSignalHttp(
                    callId,
                    CallSignalRequest(type = "webrtc.ice", candidate = candidate.sdp, sdpMid = candidate.sdpMid, sdpMLineIndex = candidate.sdpMLineIndex)
                )
            }
        }
    }

    /**
     * Polls call signals over HTTP. The first poll is immediate and the loop ends when the call
     * ends or changes; it is not restarted when already polling the current call.
     */
    internal fun startCallSignalPoll(callId: Long) {
        if (callSignalPollJob?.isActive == true && _state.value.call?.callId == callId) return
        callSignalPollJob?.cancel()
        callSignalPollJob = viewModelScope.launch {
            var firstPoll = true
            while (true) {
                if (!firstPoll) {
                    val phase = _state.value.call?.phase
                    val connected = RealtimeManager.callConnected.value
                    // Poll faster while the call is still being set up or the realtime link is down.
                    val delayMs = when {
                        // Example: realtime down while ringing polls every 700 ms, realtime down
                        // in a connected call every 1.5 s, setup with realtime up every 2.2 s,
                        // otherwise every 5 s.
                        !connected && phase in setOf("preparing", "ringing", "connecting", "reconnecting") -> 700L
                        !connected -> 1_500L
                        phase in setOf("preparing", "ringing", "connecting", "reconnecting") -> 2_200L
                        else -> 5_000L
                    }
                    delay(delayMs)
                }
                firstPoll = false
                val call = _state.value.call ?: break
                if (call.callId != callId) break
                try {
                    val response = api.callSignalsHttp(callId, lastCallSignalId)
                    if (response.isSuccessful) {
                        response.body().orEmpty().forEach { handleCallEvent(it) }
                    }
                } catch (_: Exception) {
                    // Failed polls are ignored; the next round retries.
                }
            }
        }
    }

    /**
     * Sends the candidates buffered before the call id was known, then empties the buffer.
     */
    private fun flushLocalIce(callId: Long) {
        pendingLocalIce.forEach { sendIce(callId, it) }
        pendingLocalIce.clear()
    }

    /**
     * Tears down all call state: jobs, WebRTC, the media service, the notification, buffers, dedup
     * records and the token. A non-null message replaces the banner as an error; with null, the
     * old banner and flag stay.
     */
    internal fun cleanupCall(message: String? = null) {
        callPermissionJob?.cancel()
        callPermissionJob = null
        callKeyExchange = null
        runCatching { if (webRtcDelegate.isInitialized()) webRtc.closeCall() }
        CallMediaService.stop(app)
        RealtimeService.clearIncomingNotification(app)
        callSetupWatchdog?.cancel()
        callSetupWatchdog = null
        callSignalPollJob?.cancel()
        callSignalPollJob = null
        relayFallbackJob?.cancel()
        relayFallbackJob = null
        relayFallbackActive = false
        iceDisconnectJob?.cancel()
        iceDisconnectJob = null
        networkReconnectJob?.cancel()
        networkReconnectJob = null
        peerDisconnectJob?.cancel()
        peerDisconnectJob = null
        lastCallSignalId = 0L
        receivedSignalIds.clear()
        synchronized(recentCallEventKeys) { recentCallEventKeys.clear() }
        activeCallToken = null
        lastIceRestartAt = 0L
        lastIceState = PeerConnection.IceConnectionState.NEW
        lastPeerState = PeerConnection.PeerConnectionState.NEW
        pendingIncomingOffer = null
        pendingLocalIce.clear()
        pendingIncomingIce.clear()

        val activeChatId = _state.value.activeChat?.id
        _state.value = _state.value.copy(call = null, message = message ?: _state.value.message, messageIsError = message != null || _state.value.messageIsError)
    }

    /**
     * Reports meaningful activity at most once an hour while signed in; the time is stored only
     * after the server accepted the report.
     */
    fun noteUserInteraction() {
        val now = android.os.SystemClock.elapsedRealtime()
        if (!sessionStore.isLoggedIn() || activityInFlight) return
        if (lastMeaningfulActivity > 0L && now - lastMeaningfulActivity < 60 * 60_000L) return
        activityInFlight = true
        viewModelScope.launch {
            try {
                val response = api.meaningfulActivity()
                if (response.isSuccessful) lastMeaningfulActivity = now
            } catch (_: Exception) {
                // Best-effort activity signal; never disrupt the user flow.
            } finally {
                activityInFlight = false
            }
        }
    }

    /**
     * Signs out. The synchronous part makes in-flight loads stale and stops jobs; the coroutine
     * unregisters push, ends the remote session, clears every per-account record and replaces the
     * client and state.
     */
    fun logout() {
        // Bumping the session generation makes every response captured before this point stale.
        sessionGeneration += 1
        mentionedPostsCache.clear()
        lastMeaningfulActivity = 0L
        conversationHistoryJob?.cancel()
        conversationHistoryJob = null
        foregroundRefreshJob?.cancel()
        feedLoadJob?.cancel()
        feedLoadGeneration += 1L
        feedPages.clear()
        lastForegroundRefresh = 0L
        VoicePlaybackCoordinator.stopCurrent()
        closeLinkedStory()

        viewModelScope.launch {
            val deletedLogoutAccount = sessionStore.deletionAccount()
            if (deletedLogoutAccount == null) {
                // Best-effort only: local credentials must clear even when the API session
                // is already invalid, so network failure never restores the logged-in UI.
                try {
                    // The remote calls are skipped after account deletion, since that session no
                    // longer exists on the server.
                    if (sessionStore.isLoggedIn()) {
                        PushToken.unregister(app)
                        try { api.logoutRemote() } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
            feedPostSubscriptions.clear()
            pendingOptimistic.clear()
            pendingTextOutbound.clear()
            pendingVoiceOutbound.clear()
            rawNotifications = emptyList()
            deletedCommentIds.clear()
            deletedMediaCommentIds.clear()
            seenCommentIds.clear()
            seenMediaCommentIds.clear()
            confirmedChatRemovals.clear()
            chatRemovalInProgress.clear()

            // Preserve only public create-account guidance; all account data is discarded.
            val settings = _state.value.registrationSettings
            // Registration settings are read before the reset so the sign-in screens keep them.
            chatSocket.disconnect()
            cleanupCall()
            RealtimeService.stop(app)
            val loggedOutAccount = sessionStore.accountId()
            sessionStore.clear()
            // Normal logouts release the account's message keys.
            if (deletedLogoutAccount == null && loggedOutAccount != null) {
                // Release the account's message keys; a deletion logout skips this.
                SecureMessages.release(loggedOutAccount)
            }
            if (deletedLogoutAccount != null) {
                // Erase the deleted account's local data; the deleted session is kept if erasing fails.
                try {
                    // A failed erase leaves the deleted-session record, so the next start runs
                    // logout again.
                    AccountLocalData.erase(app, sessionStore, deletedLogoutAccount)
                    sessionStore.clearDeletedSession()
                } catch (_: Exception) {}
            }
            // The client is rebuilt after clearing so no old tokens remain in it.
            api = ApiFactory.create(sessionStore)
            _state.value = AppUiState(registrationSettings = settings)
            loadRegistrationSettings()
        }
    }

    /**
     * Disconnects the chat socket and releases WebRTC if it was created; errors during release are
     * swallowed.
     */
    override fun onCleared() {
        chatSocket.disconnect()
        try { if (webRtcDelegate.isInitialized()) webRtc.release() } catch (_: Throwable) {}
        super.onCleared()
    }

    /**
     * Sets the shared busy flag that blocks the revoke actions and drives the progress indicator.
     */
    private fun setBusy(value: Boolean) { _state.value = _state.value.copy(busy = value) }

    /**
     * Shows a banner; it counts as an error unless error is false.
     */
    internal fun setMessage(value: String?, error: Boolean = true) { _state.value = _state.value.copy(message = value, messageIsError = error) }

    /**
     * Returns the same fixed connection text for every exception.
     */
    internal fun networkError(error: Exception): String =
        "Нет связи с сервером. Проверьте подключение и повторите действие."
}

/**
 * Empties the app's cache, code cache, external cache and the WebView cache folders; a failure
 * with the external cache is ignored.
 */
private fun clearLocalCacheData(context: Context) {
    clearCacheDirectory(context.cacheDir)
    clearCacheDirectory(context.codeCacheDir)
    runCatching { context.externalCacheDir?.let(::clearCacheDirectory) }
    clearWebViewDisposableCaches(context)
}

/**
 * Deletes the contents of a folder but keeps the folder. If listing or deleting throws, the folder
 * is deleted whole and created again.
 */
private fun clearCacheDirectory(directory: File?) {
    if (directory == null || !directory.exists()) return
    runCatching {
        directory.listFiles()?.forEach { child ->
            child.deleteRecursively()
        }
    }.onFailure {
        directory.deleteRecursively()
        directory.mkdirs()
    }
}

/**
 * Clears known WebView cache folders under cache, files and no-backup storage.
 */
private fun clearWebViewDisposableCaches(context: Context) {
    clearCacheDirectory(File(context.cacheDir, "WebView"))
    clearCacheDirectory(File(context.cacheDir, "webviewCache"))
    clearCacheDirectory(File(context.cacheDir, "org.chromium.android_webview"))
    clearCacheDirectory(File(context.filesDir, "WebView"))
    clearCacheDirectory(File(context.noBackupFilesDir, "WebView"))
    clearCacheDirectory(File(context.noBackupFilesDir, "org.chromium.android_webview"))

    // IndexedDB and LocalStorage are left in place.
}


/**
 * Returns defaultValue for null or blank text; unlike the standard ifBlank it takes a value, not a
 * lambda.
 */
fun String?.ifBlank(defaultValue: String): String {
    return if (this.isNullOrBlank()) defaultValue else this
}

/**
 * Maps known exception texts to short user messages. The first matching fragment wins, a blank
 * text gives a generic message, and anything else is returned as it is.
 */
fun Throwable.userFacingMessage(): String {
    val message = message.orEmpty().trim()
    return when {
        message.isBlank() -> "Something went wrong"
        message.contains("Machine configuration has invalid keys: anyPiece", ignoreCase = true) ->
            "Could not initialize secure storage on this device."
        message.contains("Failed to decrypt", ignoreCase = true) ->
            "Could not open secure storage on this device."
        message.contains("Keystore", ignoreCase = true) ->
            "Could not open secure storage on this device."
        message.contains("Unable to resolve host", ignoreCase = true) ->
            "Could not reach the server."
        message.contains("timeout", ignoreCase = true) ->
            "The server took too long to respond."
        else -> message
    }
}

/**
 * Like ifBlank above, but the fallback may itself be null.
 */
fun String?.orOrNullIfBlank(defaultValue: String?): String? {
    return if (this.isNullOrBlank()) defaultValue else this
}
