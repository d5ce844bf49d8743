package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.ChatRemovalResult
import com.ralronia.app.data.ChatSocket
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.IceServerDto
import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.SocialUiPrefs
import com.ralronia.app.data.WebRtcClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicLong

class AppViewModel(application: Application) : AndroidViewModel(application) {
    internal val app = application
    internal val sessionStore = SessionStore(application)
    internal var api = RalroNiaApi(application, sessionStore)
    /**
     * The URL is read once here, so giving api a new value later does not change the base URL
     * chatSocket was built with.
     */
    internal val chatSocket = ChatSocket(api.baseUrlText())
    /**
     * No WebRtcClient is created until the value is first read; Kotlin's default lazy mode makes
     * that first creation synchronized, so only one instance is made.
     */
    private val webRtcDelegate: Lazy<WebRtcClient> = lazy { WebRtcClient(application) }
    /**
     * Marked volatile so a write on one thread is seen by reads on other threads without locking;
     * a read followed by a write is still not atomic.
     */
    @Volatile
    internal var activeCallToken: String? = null
    private var activityInFlight = false
    private var callKeyExchange: CallKeyExchange? = null
    private var callPermissionJob: Job? = null
    internal var callSetupWatchdog: Job? = null
    private var callSignalPollJob: Job? = null
    private var conversationHistoryJob: Job? = null
    private var chatUpdateVersion = 0L
    private var iceConfigFetchedAt = 0L
    private var cachedTurnEnabled = false
    private var globalSearchJob: Job? = null
    private var userSearchJob: Job? = null
    private var reconcileJob: Job? = null
    private var loadChatsJob: Job? = null
    private var loadMeJob: Job? = null
    private var authSessionsJob: Job? = null
    private var socialListJob: Job? = null
    private var socialListUsername: String? = null
    private var socialListKind: String? = null
    // Session epoch used to tell loads of the current session from stale ones.
    private var sessionGeneration = 0L
    private var viewedProfileRequest = 0L
    private var viewedProfileJob: Job? = null
    internal var socialListRequest = 0L
    private var feedLoadGeneration = 0L
    private var storyLinkGeneration = 0L
    private var visibleReadJob: Job? = null
    private var feedLoadJob: Job? = null
    private var foregroundRefreshJob: Job? = null
    private var lastForegroundRefresh = 0L
    private var lastMeaningfulActivity = 0L
    private var lastSurfaceRepair = 0L
    private var legacyViewportUntil = 0L
    private var storyLinkJob: Job? = null
    private var typingStopJob: Job? = null
    private var typingClearJob: Job? = null
    private var voiceRecordingClearJob: Job? = null
    private var historyLoadJob: Job? = null
    private var historyLoadTarget: Pair<Long, Long>? = null
    internal var communityJoinInFlight = false
    internal var communityPollJob: Job? = null
    internal var iceDisconnectJob: Job? = null
    internal var peerDisconnectJob: Job? = null
    internal var networkReconnectJob: Job? = null
    internal var relayFallbackJob: Job? = null
    internal var videoQualityRestoreJob: Job? = null
    @Volatile
    internal var relayFallbackActive = false
    @Volatile
    private var lastCallSignalId = 0L
    @Volatile
    private var lastIceRestartAt = 0L
    private var pendingIncomingOffer: String? = null
    internal val pendingLocalIce = mutableListOf<IceCandidate>()
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
    private val pendingOptimistic = mutableMapOf<String, Long>() // tempId -> sentAt (ms)
    /**
     * A linked map keeps insertion order, so iterating pending texts visits them in the order they
     * were queued.
     */
    private val pendingTextOutbound = linkedMapOf<String, Triple<Long, String, Int>>() // tempId -> peer, content, attempts
    /**
     * Also insertion-ordered, so queued voice sends come out oldest first.
     */
    private val pendingVoiceOutbound = linkedMapOf<String, PendingVoiceSend>() // tempId -> encrypted payload
    internal val chatRemovalInProgress = mutableSetOf<Pair<Long, Long>>()
    // Confirmed chat removal results per conversation.
    private val confirmedChatRemovals = mutableMapOf<Pair<Long, Long>, ChatRemovalResult>()
    private val deletedCommentIds = mutableSetOf<Long>()
    private val deletedMediaCommentIds = mutableSetOf<Long>()
    private val seenCommentIds = mutableSetOf<Long>()
    private val seenMediaCommentIds = mutableSetOf<Long>()
    private var communitySupported: Boolean? = null
    private var communityPreviewToken: String? = null
    private val tempIds = AtomicLong(-1)
    private var cachedIceServers: List<IceServerDto>? = null
    /**
     * Insertion order is kept, so the oldest event keys come first when iterating.
     */
    private val recentCallEventKeys = linkedMapOf<String, Long>()
    internal val chatActivityClearJobs = mutableMapOf<Pair<Long, Long>, Job>()
    @Volatile
    internal var lastIceState: PeerConnection.IceConnectionState? = null
    @Volatile
    internal var lastPeerState: PeerConnection.PeerConnectionState? = null
    /**
     * The linked set keeps signal id pairs in arrival order, and adding a pair already present
     * changes nothing.
     */
    private val receivedSignalIds = linkedSetOf<Pair<Long, Long>>()
    internal val feedPostSubscriptions = mutableSetOf<Long>()
    private val socialUiPrefs = SocialUiPrefs(application)
    internal var rawNotifications: List<NotificationDto> = emptyList()

    internal val _state = MutableStateFlow(AppUiState())
    /**
     * Exposed as a read-only StateFlow; writes go through _state, which is internal and can be set
     * from elsewhere in the module.
     */
    val state: StateFlow<AppUiState> = _state

    /**
     * java.util.ArrayDeque throws on null elements and has no synchronization of its own.
     */
    private val feedPages = ArrayDeque<FeedPage>()
    private val feedPageSize = 20
    private val mentionedPostsCache = mutableMapOf<String, List<PostDto>>()
}
