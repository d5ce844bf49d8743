/*
 * Holds the app's UI state in a StateFlow and keeps it in step with RealtimeManager's streams,
 * patching feed, comment, profile and connection fields through _state.update. The init block
 * subscribes to each stream first and then picks one startup path: logout when there is no session
 * but a deletion account is stored, a full session start when logged in, or a
 * registration-settings load otherwise. User events are matched by type string, and any event with
 * a missing or undecodable field is dropped without stopping the stream. Kotlin runs property
 * initializers and init blocks in declaration order, so the fields declared after the init block
 * are still unset while it runs.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ApiFactory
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
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import java.util.ArrayDeque
import java.util.concurrent.atomic.AtomicLong

/**
 * Owns its session, API client, chat socket and a lazily built WebRTC client, and all coroutines
 * it starts run in viewModelScope, so they stop when the ViewModel is cleared.
 */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    val app = application
    val sessionStore = SessionStore(application)
    /**
     * Built from sessionStore by ApiFactory.create; it is a var, so the instance can be replaced
     * after construction.
     */
    var api: RalroNiaApi = ApiFactory.create(sessionStore)
    val chatSocket = com.ralronia.app.data.ChatSocket(sessionStore)

    // Created on first use so the WebRTC stack is only set up when a call needs it.
    private val webRtc: WebRtcClient by lazy {
        // An empty object expression implementing the interface compiles only if every Listener
        // member has a default body, so those defaults handle every callback.
        WebRtcClient(getApplication<Application>(), object : WebRtcClient.Listener {})
    }
    private val pendingLocalIce = mutableListOf<IceCandidate>()
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
    private val pendingOptimistic = mutableMapOf<String, Long>()
    private val pendingTextOutbound = LinkedHashMap<String, Triple<Long, String, Int>>()
    private val pendingVoiceOutbound = LinkedHashMap<String, PendingVoiceSend>()
    private val deletedCommentIds = mutableSetOf<Long>()
    private val deletedMediaCommentIds = mutableSetOf<Long>()
    private val seenCommentIds = mutableSetOf<Long>()
    private val seenMediaCommentIds = mutableSetOf<Long>()
    private val tempIds = AtomicLong(-1L)
    private var cachedIceServers: List<IceServerDto> = emptyList()
    private val recentCallEventKeys = LinkedHashMap<String, Long>()
    private val chatActivityClearJobs = mutableMapOf<Pair<Long, Long>, Job>()
    /**
     * Volatile makes a write from one thread visible to reads on other threads without a lock; it
     * does not make a read followed by a write atomic.
     */
    @Volatile
    private var lastIceState = PeerConnection.IceConnectionState.NEW
    @Volatile
    private var lastPeerState = PeerConnection.PeerConnectionState.NEW
    /**
     * Insertion order is kept, so iteration starts with the oldest pair.
     */
    private val receivedSignalIds = LinkedHashSet<Pair<Long, Long>>()
    private val feedPostSubscriptions = mutableSetOf<Long>()

    private val socialUiPrefs: SocialUiPrefs = SocialUiPrefs(application)

    var rawNotifications: List<NotificationDto> = emptyList()

    /**
     * Login status is read once here, at construction, to seed the state.
     */
    private val _state = MutableStateFlow(AppUiState(isLoggedIn = sessionStore.isLoggedIn()))
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    init {
        RealtimeManager.init(application)
        // The five profile fields of me are packed into a Quint, so distinctUntilChanged only lets
        // an emission through when one of those fields changes; when me is null the tuple is five
        // nulls.
        viewModelScope.launch {
            state
                .map { s -> Quint(s.me?.id, s.me?.profileVersion, s.me?.avatarUrl, s.me?.bannerUrl, s.me?.profileColor) }
                .distinctUntilChanged()
                .collectLatest { }
        }
        // These three collectors copy each emitted value into the matching state field.
        viewModelScope.launch { SocialUiPrefs.reactionNotificationsEnabledState.collect { enabled -> _state.update { it.copy(reactionNotificationsEnabled = enabled) } } }
        viewModelScope.launch { RealtimeManager.callConnected.collect { connected -> _state.update { it.copy(callConnected = connected) } } }
        viewModelScope.launch { RealtimeManager.eventsConnected.collect { connected -> _state.update { current -> current.copy(
            eventsConnected = connected
        ) } } }
        viewModelScope.launch {
            // Every true emission restarts realtime while a session exists; false emissions do
            // nothing here.
            RealtimeManager.appVisible.collect { visible ->
                if (visible && sessionStore.isLoggedIn()) startRealtime()
            }
        }
        viewModelScope.launch { RealtimeManager.callEvents.collect { env -> handleCallEnvelope(env) } }
        viewModelScope.launch {
            // Types not listed in the when are ignored.
            RealtimeManager.userEvents.collect { env ->
                when (env.type) {
                    "feed.post.created" -> {
                        // A missing or unparsable payload skips only this event, because
                        // return@collect resumes with the next emission.
                        val post = env.json?.let { runCatching { ApiFactory.json.decodeFromString(PostDto.serializer(), it) }.getOrNull() }
                            ?: return@collect
                        // Posts by the current user are skipped; while me is null the comparison
                        // is against null.
                        if (post.userId == state.value.me?.id) return@collect
                        // Prepending only when the id is absent means a repeated event does not
                        // duplicate the post.
                        _state.update { current ->
                            if (!current.feed.any { it.id == post.id }) current.copy(feed = listOf(post) + current.feed) else current
                        }
                        refreshUnreadPosts()
                    }
                    "feed.post.removed" -> {
                        val postId = env.postId ?: return@collect
                        // The id moves into the removed set and out of the restored set, so
                        // whichever of the two events arrived last decides the post's status.
                        _state.update { it.copy(
                            liveRemovedPostIds = it.liveRemovedPostIds + postId,
                            liveRestoredPostIds = it.liveRestoredPostIds - postId,
                            feed = it.feed.filterNot { post -> post.id == postId }.map(::applyLiveFeedOverrides),
                            myPosts = it.myPosts.filterNot { post -> post.id == postId }.map(::applyLiveFeedOverrides),
                            unreadPostIds = it.unreadPostIds - postId
                        ) }
                    }
                    "feed.post.restored" -> {
                        val restored = env.json?.let { runCatching { ApiFactory.json.decodeFromString(PostDto.serializer(), it) }.getOrNull() }
                        // The id comes from the event first and from the decoded post second; when
                        // both are null, the update below returns the state unchanged.
                        val postId = env.postId ?: restored?.id
                        _state.update { current ->
                            if (postId == null) return@update current
                            val next = if (restored != null) {
                                // Content for the fallback is looked up in feed, then myPosts,
                                // then mentionedPosts, and the first match is used after live
                                // overrides are applied.
                                applyLiveFeedOverrides(postWithFallbackContent(restored, current.feed.firstOrNull { it.id == postId }?.let { applyLiveFeedOverrides(it) } ?: current.myPosts.firstOrNull { it.id == postId }?.let { applyLiveFeedOverrides(it) } ?: current.mentionedPosts.firstOrNull { it.id == postId }?.let { applyLiveFeedOverrides(it) }))
                            } else null
                            // The id sets change even when no post was decoded, but a post is only
                            // prepended to a list that does not already contain it.
                            current.copy(
                                liveRestoredPostIds = current.liveRestoredPostIds + postId,
                                liveRemovedPostIds = current.liveRemovedPostIds - postId,
                                feed = if (next != null && !current.feed.any { it.id == postId }) listOf(next) + current.feed else current.feed,
                                myPosts = if (next != null && !current.myPosts.any { it.id == postId }) listOf(next) + current.myPosts else current.myPosts
                            )
                        }
                    }
                    "feed.snapshot.invalidate" -> {
                        // Two separate coroutines, each wrapped in runCatching, so a failure in
                        // one reload does not cancel the other.
                        viewModelScope.launch { runCatching { loadFeed(silent = true, freshEdge = true) } }
                        viewModelScope.launch { runCatching { loadRipostedPostsToMe() } }
                    }
                    "feed.like.changed" -> {
                        val postId = env.postId ?: return@collect
                        val likeCount = env.likeCount ?: return@collect
                        // The server's count replaces any local value, and the like is no longer
                        // treated as pending.
                        _state.update { it.copy(
                            likeCountOverrides = it.likeCountOverrides + (postId to likeCount),
                            pendingLikes = it.pendingLikes - postId
                        ) }
                    }
                    "feed.comment.created" -> {
                        val postId = env.postId ?: return@collect
                        // Comments by the current user are skipped.
                        if (env.userId == state.value.me?.id) return@collect
                        // Example: with no override and a post commentCount of 4, the override
                        // becomes 5 unless the event supplies its own count; the feed and myPosts
                        // copies always add one, and only the post currently open in comments
                        // stays marked as read.
                        _state.update { current -> current.copy(
                            commentCountOverrides = current.commentCountOverrides + (postId to (env.commentCount ?: ((current.commentCountOverrides[postId] ?: current.posts.firstOrNull { it.id == postId }?.commentCount ?: 0) + 1))),
                            feed = current.feed.map { if (it.id == postId) if (postId == current.selectedCommentsPostId) it.copy(commentCount = it.commentCount + 1, hasUnreadComments = false) else it.copy(commentCount = it.commentCount + 1, hasUnreadComments = true) else it },
                            myPosts = current.myPosts.map { if (it.id == postId) if (postId == current.selectedCommentsPostId) it.copy(commentCount = it.commentCount + 1, hasUnreadComments = false) else it.copy(commentCount = it.commentCount + 1, hasUnreadComments = true) else it }
                        ) }
                    }
                    "feed.comment.removed" -> {
                        val commentId = env.commentId ?: return@collect
                        val postId = env.postId ?: return@collect
                        // add returns false for an id already seen, so a repeated removal event
                        // changes nothing.
                        if (deletedCommentIds.add(commentId)) {
                            seenCommentIds.remove(commentId)
                            _state.update { current ->
                                val nextCount = env.commentCount ?: ((current.commentCountOverrides[postId] ?: current.posts.firstOrNull { it.id == postId }?.commentCount ?: 0) - 1).coerceAtLeast(0)
                                current.copy(
                                    comments = current.comments.filterNot { it.id == commentId },
                                    commentCountOverrides = current.commentCountOverrides + (postId to nextCount),
                                    feed = current.feed.map { if (it.id == postId) it.copy(commentCount = nextCount) else it },
                                    myPosts = current.myPosts.map { if (it.id == postId) it.copy(commentCount = nextCount) else it }
                                )
                            }
                        }
                    }
                    "feed.comment.updated" -> {
                        val commentId = env.commentId ?: return@collect
                        val newText = env.text ?: return@collect
                        // Updates to comments already removed are dropped, and so are texts for
                        // which deterministicPenalty returns null.
                        if (deletedCommentIds.contains(commentId)) return@collect
                        val penalty = deterministicPenalty(newText) ?: return@collect
                        _state.update { current -> current.copy(comments = current.comments.map { c -> if (c.id == commentId) c.copy(text = newText, characterPenaltySeconds = penalty) else c }) }
                    }
                    "user.profile.version" -> {
                        val v = env.profileVersion ?: return@collect
                        _state.update { current ->
                            val updatedMe = current.me?.let { m -> if (m.id == env.userId) m.copy(profileVersion = v) else m }
                            // When me is null or belongs to another user, let returns the same
                            // reference, so the state is returned unchanged.
                            if (updatedMe !== current.me) current.copy(me = updatedMe) else current
                        }
                    }
                    "user.identity.changed" -> {
                        val userId = env.userId ?: return@collect
                        // The two identity events share one refresh and differ only in the
                        // removeBanner flag.
                        refreshAvatarsForIdentityChange(userId, removeBanner = false)
                    }
                    "user.banner.removed" -> {
                        val userId = env.userId ?: return@collect
                        refreshAvatarsForIdentityChange(userId, removeBanner = true)
                    }
                }
            }
        }
        viewModelScope.launch {
            RealtimeManager.networkEvents.collect {
                // Each network event starts its own child coroutine, so collection does not wait
                // for startRealtime.
                launch {
                    if (sessionStore.isLoggedIn()) startRealtime()
                }
            }
        }
        viewModelScope.launch {
            RealtimeManager.pendingIncomingCall.collect { pending ->
                if (pending == null) return@collect
                handleCallEnvelope(pending)
            }
        }
        // A stored deletion account without a session leads to logout.
        if (!sessionStore.isLoggedIn() && sessionStore.deletionAccount() != null) {
            logout()
        } else if (sessionStore.isLoggedIn()) {
            startRealtime()
            loadMe()
            loadChats()
            // The loads are staggered: the feed and stories start at least 250 ms in, and
            // notifications and own content at least 700 ms in, because both delays run one after
            // the other in a single coroutine.
            viewModelScope.launch { delay(250); loadFeed(); loadStories(); delay(450); loadNotifications(); loadMyContent() }
            startReconcileLoop()
        } else {
            // With no session, only the registration settings are loaded.
            loadRegistrationSettings()
        }
    }

    /**
     * These fields are declared after the init block, so they are still unset while it runs; the
     * delays above mean the feed load starts after construction has finished.
     */
    private val feedPages = ArrayDeque<FeedPage>()
    /**
     * Number of posts per feed page.
     */
    private val feedPageSize = 30
    private val mentionedPostsCache = mutableMapOf<String, List<PostDto>>()
    private val chatRemovalInProgress = mutableSetOf<Pair<Long, Long>>()
    private val confirmedChatRemovals = mutableMapOf<Pair<Long, Long>, ChatRemovalResult>()
    private var socialListKind = "followers"
}

/**
 * Data class equality compares all five components, which is what distinctUntilChanged relies on.
 */
private data class Quint<A,B,C,D,E>(val a:A,val b:B,val c:C,val d:D,val e:E)
