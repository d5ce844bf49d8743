/*
 * Keeps a call-signalling socket and a user-events socket running while the app may use them, and
 * republishes their traffic as Kotlin flows. init must run first: it builds the SessionStore,
 * records a network signature, registers a default-network callback and starts collectors that
 * route call.* user events into the call path and restart pending-call polling when the app
 * becomes visible. start, ensureConnected and reconnect act only while transportAllowed is true
 * and the session is logged in. stop and suspendTransport close the sockets and clear shouldRun,
 * which the network and connect paths check before acting. Incoming calls are held as one pending
 * call, filtered through a time-limited ignore list.
 */
package com.ralronia.app.realtime

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallSignalSocket
import com.ralronia.app.data.EventsSocket
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.UserEventEnvelope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

object RealtimeManager {
    internal lateinit var appContext: Context
    internal lateinit var sessionStore: SessionStore

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the long-lived collectors
     * that share this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Names of callers that need the sockets while the app is backgrounded; because it is a set,
     * adding the same owner twice still takes only one remove to clear it.
     */
    private val backgroundOwners = mutableSetOf<String>()
    private var presenceJob: Job? = null
    private var pendingCallPollJob: Job? = null
    private var connectJob: Job? = null
    private var networkDebounce: Job? = null
    private var networkCallbackRegistered = false
    private var callSocket: CallSignalSocket? = null
    private var eventsSocket: EventsSocket? = null
    @Volatile
    internal var appForeground = false
    @Volatile
    private var callScreenVisible = false
    private val _appVisible = MutableStateFlow(false)
    val appVisible: StateFlow<Boolean> = _appVisible
    private val _callVisible = MutableStateFlow(false)
    val callVisible: StateFlow<Boolean> = _callVisible
    /**
     * The call screen counts as visible while any token is held: two surfaces add tokens, one
     * removes its own, and it stays visible.
     */
    private val callSurfaceTokens = mutableSetOf<Any>()
    @Volatile
    private var lastNetworkSignature = ""
    /**
     * Call id mapped to the wall-clock millisecond until which signals for that call are dropped.
     */
    private val ignoredCallUntil = mutableMapOf<Long, Long>()
    internal val _callConnected = MutableStateFlow(false)
    val callConnected: StateFlow<Boolean> = _callConnected
    internal val _eventsConnected = MutableStateFlow(false)
    val eventsConnected: StateFlow<Boolean> = _eventsConnected
    /**
     * tryEmit never suspends; once 256 events are buffered behind a slow collector, further
     * emissions return false and are lost, and with no collector at all they are not kept.
     */
    internal val _callEvents = MutableSharedFlow<CallSignalEnvelope>(extraBufferCapacity = 256)
    val callEvents: SharedFlow<CallSignalEnvelope> = _callEvents
    private val _pendingIncomingCall = MutableStateFlow<CallSignalEnvelope?>(null)
    val pendingIncomingCall: StateFlow<CallSignalEnvelope?> = _pendingIncomingCall
    internal val _userEvents = MutableSharedFlow<UserEventEnvelope>(extraBufferCapacity = 512)
    val userEvents: SharedFlow<UserEventEnvelope> = _userEvents
    private val _networkEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 8)
    val networkEvents: SharedFlow<Unit> = _networkEvents

    /**
     * Set by start, ensureConnected and reconnect; cleared by stop and suspendTransport.
     */
    private var shouldRun = false

    @Synchronized
    fun setBackgroundOwner(owner: String, active: Boolean) {
        if (active) backgroundOwners.add(owner) else backgroundOwners.remove(owner)
        // The transport rule is evaluated again after every owner change, so removing the last
        // owner while backgrounded with push available shuts the sockets down.
        if (transportAllowed()) {
            start()
        } else {
            suspendTransport()
        }
    }

    // Without push delivery the sockets are the only channel, so they stay up in the background.
    @Synchronized
    private fun transportAllowed(): Boolean {
        if (!::appContext.isInitialized) return false
        // Example: backgrounded, no owners, push available gives false; the same state without
        // push gives true.
        return appForeground || backgroundOwners.isNotEmpty() || !PushToken.firebaseAvailable(appContext)
    }

    @Synchronized
    private fun suspendTransport() {
        // Unlike stop, this leaves the pending incoming call in place.
        shouldRun = false
        presenceJob?.cancel(); presenceJob = null
        pendingCallPollJob?.cancel(); pendingCallPollJob = null
        connectJob?.cancel(); connectJob = null
        networkDebounce?.cancel(); networkDebounce = null
        // Presence is announced before disconnecting, because once the reference is nulled there
        // is no socket to send it through.
        eventsSocket?.send(mapOf("type" to "presence.foreground", "active" to false))
        callSocket?.disconnect()
        eventsSocket?.disconnect()
        callSocket = null
        eventsSocket = null
        _callConnected.value = false
        _eventsConnected.value = false
    }

    @Synchronized
    fun setCallSurfaceVisible(token: Any, visible: Boolean) {
        if (visible) callSurfaceTokens.add(token) else callSurfaceTokens.remove(token)
        setCallScreenVisible(callSurfaceTokens.isNotEmpty())
    }

    fun setCallScreenVisible(visible: Boolean) {
        callScreenVisible = visible
        _callVisible.value = visible
    }

    fun isCallScreenVisible(): Boolean = callScreenVisible

    /**
     * Produces "<network hash>:<transports>", for example a Wi-Fi network over a VPN gives
     * "hash:vpn+wifi"; sorting keeps the order stable. It gives "offline" with no active network
     * and "unknown" if any step throws.
     */
    private fun currentNetworkSignature(): String = runCatching {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork ?: return "offline"
        val caps = manager.getNetworkCapabilities(network) ?: return "${network.hashCode()}:unknown"
        val kinds = buildList {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) add("wifi")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) add("cell")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) add("vpn")
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) add("eth")
        }.sorted().joinToString("+")
        "${network.hashCode()}:$kinds"
    }.getOrDefault("unknown")

    private fun networkChanged(delayMs: Long) {
        // No debounce is scheduled while the transport is stopped.
        if (!shouldRun) return
        // Each callback cancels the pending one, so a burst of network callbacks produces at most
        // one reconnect, delayMs after the last of them, and only if the network signature changed.
        networkDebounce?.cancel()
        networkDebounce = scope.launch {
            delay(delayMs)
            // shouldRun is checked again after the delay, since the transport may have been
            // stopped meanwhile.
            if (!shouldRun) return@launch
            val signature = currentNetworkSignature()
            if (signature == lastNetworkSignature) return@launch
            lastNetworkSignature = signature
            // Listeners are told before the forced reconnect; with a buffer of 8, extra
            // notifications are dropped rather than blocking.
            _networkEvents.tryEmit(Unit)
            reconnect()
        }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = networkChanged(450)
        // Loss waits longest (700 ms), availability shortest (450 ms), and a new callback within
        // that window restarts the wait.
        override fun onLost(network: Network) = networkChanged(700)
        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // Capability changes on networks without internet capability are ignored.
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) networkChanged(550)
        }
    }

    @Synchronized
    fun init(context: Context) {
        // An initialized sessionStore marks init as done, so later calls return at once.
        if (::sessionStore.isInitialized) return
        appContext = context.applicationContext
        sessionStore = SessionStore(appContext)
        // Taking a baseline here means the first callback for the network already in use does not
        // force a reconnect.
        lastNetworkSignature = currentNetworkSignature()
        registerNetworkCallback()
        // These three collectors run for the life of the scope; stop does not cancel them.
        scope.launch { initFirst() }
        scope.launch { initSecond() }
        scope.launch { collectUserEvents() }
    }

    // Call signals may also arrive over the events socket.
    private suspend fun initFirst() {
        // Each event whose type starts with "call." is copied into a CallSignalEnvelope and
        // routed, so a call.incoming on the events socket reaches receiveIncoming.
        userEvents.collect { event ->
            if (event.type?.startsWith("call.") == true) routeCallSignal(event.asCallSignal())
        }
    }

    private suspend fun initSecond() {
        // startPendingCallPoll does nothing unless the transport is running and no poll is active,
        // so repeated true values are harmless.
        appVisible.collect { visible -> if (visible) startPendingCallPoll() }
    }

    private fun routeCallSignal(signal: CallSignalEnvelope) {
        // Only call.incoming goes through the duplicate check in receiveIncoming; every other call
        // type is emitted unchanged.
        if (signal.type == "call.incoming") receiveIncoming(signal) else _callEvents.tryEmit(signal)
    }

    private fun registerNetworkCallback() {
        if (networkCallbackRegistered) return
        // If registration throws, the failure is swallowed, the flag stays false and no network
        // changes are observed.
        runCatching {
            val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.registerDefaultNetworkCallback(networkCallback)
            networkCallbackRegistered = true
        }
    }

    @Synchronized
    fun publishSecureEvent(event: UserEventEnvelope) {
        // Locally published events enter the same flow as socket events, so "call." events
        // injected here are routed as call signals too.
        _userEvents.tryEmit(event)
    }

    @Synchronized
    fun start() {
        if (!transportAllowed()) return
        if (!::sessionStore.isInitialized || !sessionStore.isLoggedIn()) return
        shouldRun = true
        // A missing socket is built asynchronously through connectJob; when both exist they are
        // only nudged to reconnect.
        if (callSocket == null || eventsSocket == null) {
            ensureFreshThenConnect()
        } else {
            ensureConnected()
        }
        startPendingCallPoll()
        // At most one presence collector runs per session; stop and suspendTransport cancel it.
        if (presenceJob == null || !presenceJob!!.isActive) {
            presenceJob = scope.launch { startPresence() }
        }
    }

    // Announces the foreground state each time the events socket connects.
    private suspend fun startPresence() {
        // Because eventsConnected is a StateFlow, a socket that is already connected is announced
        // as soon as collection starts.
        eventsConnected.collect { connected ->
            if (connected) eventsSocket?.send(mapOf("type" to "presence.foreground", "active" to appForeground))
        }
    }

    @Synchronized
    fun stop() {
        shouldRun = false
        presenceJob?.cancel()
        presenceJob = null
        networkDebounce?.cancel()
        networkDebounce = null
        connectJob?.cancel()
        connectJob = null
        pendingCallPollJob?.cancel()
        pendingCallPollJob = null
        eventsSocket?.send(mapOf("type" to "presence.foreground", "active" to false))
        callSocket?.disconnect()
        eventsSocket?.disconnect()
        callSocket = null
        eventsSocket = null
        _callConnected.value = false
        _eventsConnected.value = false
        // Unlike suspendTransport, stop also drops the pending incoming call.
        _pendingIncomingCall.value = null
    }

    @Synchronized
    fun receiveIncoming(event: CallSignalEnvelope) {
        // Signals without a call id are dropped.
        val callId = event.call_id ?: return
        if (shouldIgnoreCall(callId)) return
        val current = _pendingIncomingCall.value
        if (current != null && current.call_id == callId) {
            // A repeated offer for the pending call only fills in a missing SDP.
            if (current.sdp.isNullOrBlank() && !event.sdp.isNullOrBlank()) {
                val merged = event.copy(
                    caller = event.caller ?: current.caller,
                    kind = event.kind ?: current.kind,
                )
                _pendingIncomingCall.value = merged
                _callEvents.tryEmit(merged)
            }
            return
        }
        // A call with a different id replaces whatever was pending.
        _pendingIncomingCall.value = event
        _callEvents.tryEmit(event)
    }

    fun isAppForeground(): Boolean = appForeground

    fun setAppForeground(active: Boolean) {
        appForeground = active
        _appVisible.value = active
        if (active) {
            start()
        } else if (!transportAllowed()) {
            suspendTransport()
        }
        // When the transport keeps running in the background, the server is still told the new
        // foreground state over the open socket.
        if (shouldRun) {
            ensureConnected()
            eventsSocket?.send(mapOf("type" to "presence.foreground", "active" to active))
            startPendingCallPoll()
        }
    }

    /**
     * Copies every field one to one, so no field is lost between the two envelope types.
     */
    internal fun UserEventEnvelope.asCallSignal(): CallSignalEnvelope = CallSignalEnvelope(
        type = type,
        call_id = call_id,
        user_id = user_id,
        kind = kind,
        peer = peer,
        caller = caller,
        sdp_type = sdp_type,
        sdp = sdp,
        candidate = candidate,
        sdp_mid = sdp_mid,
        sdp_mline_index = sdp_mline_index,
        reason = reason,
        detail = detail,
        signal_id = signal_id
    )

    @Synchronized
    internal fun shouldIgnoreCall(callId: Long): Boolean {
        val now = System.currentTimeMillis()
        // Expired entries are pruned on each check, so the map holds only calls still inside their
        // window.
        ignoredCallUntil.entries.removeAll { it.value <= now }
        return (ignoredCallUntil[callId] ?: 0L) > now
    }

    private fun startPendingCallPoll() {
        // Only one poll job runs at a time.
        if (!shouldRun || (pendingCallPollJob?.isActive == true)) return
        pendingCallPollJob = scope.launch { pollPendingCalls() }
    }

    // Drops a pending call once it has been dismissed.
    private suspend fun pollPendingCalls() {
        pendingIncomingCall.collect { call ->
            val callId = call?.call_id ?: return@collect
            // compareAndSet clears only that exact call, so a newer call that replaced it is kept.
            if (shouldIgnoreCall(callId)) _pendingIncomingCall.compareAndSet(call, null)
        }
    }

    // A cleared call is ignored for two minutes so late signals do not bring it back.
    @Synchronized
    fun clearPendingIncoming(callId: Long) {
        if (_pendingIncomingCall.value?.call_id == callId) _pendingIncomingCall.value = null
        // The window is set even when no call is pending, so clearing before the offer arrives
        // still blocks it.
        ignoredCallUntil[callId] = System.currentTimeMillis() + 120_000L
        LynxNotifications.clearCall(appContext, callId)
    }

    @Synchronized
    private fun ensureFreshThenConnect() {
        if (!shouldRun || !sessionStore.isLoggedIn()) return
        // Prevents a second connect job while one is still running.
        if (connectJob != null && connectJob!!.isActive) return
        connectJob = scope.launch { connectSockets() }
    }

    @Synchronized
    internal fun connectSockets() {
        if (!shouldRun || !sessionStore.isLoggedIn()) return
        if (callSocket == null) {
            callSocket = CallSignalSocket(sessionStore).also { socket ->
                socket.connect(CallConnectedSetter, CallEventRouter, ConnectNoopStringHandler)
            }
        } else {
            callSocket?.ensureConnected()
        }
        if (eventsSocket == null) {
            eventsSocket = EventsSocket(sessionStore).also { socket ->
                socket.connect(EventsConnectedHandler(socket), UserEventHandler, NoopStringHandler)
            }
        } else {
            eventsSocket?.ensureConnected()
        }
    }

    @Synchronized
    fun ensureConnected() {
        if (!transportAllowed()) return
        if (!::sessionStore.isInitialized || !sessionStore.isLoggedIn()) return
        shouldRun = true
        // While a socket is missing, connection happens asynchronously, so a send issued right
        // after this returns can still find no socket.
        if (callSocket == null || eventsSocket == null) {
            ensureFreshThenConnect()
            return
        }
        callSocket?.ensureConnected()
        eventsSocket?.ensureConnected()
    }

    @Synchronized
    fun reconnect() {
        if (!transportAllowed()) return
        if (!::sessionStore.isInitialized || !sessionStore.isLoggedIn()) return
        shouldRun = true
        // Only existing sockets are forced to reconnect; this never creates a missing one.
        callSocket?.forceReconnect()
        eventsSocket?.forceReconnect()
    }

    fun sendCall(payload: Map<String, Any?>): Boolean {
        ensureConnected()
        // Returns false when the call socket is not yet created, otherwise whatever its send
        // reports.
        return callSocket?.send(payload) == true
    }

    fun sendEvent(payload: Map<String, Any?>): Boolean {
        ensureConnected()
        return eventsSocket?.send(payload) == true
    }

    /**
     * These helpers all use sendEvent, so each returns false while the events socket is missing.
     */
    fun subscribePost(postId: Long): Boolean = sendEvent(mapOf("type" to "subscribe.post", "id" to postId))
    fun unsubscribePost(postId: Long): Boolean = sendEvent(mapOf("type" to "unsubscribe.post", "id" to postId))
    fun subscribeMedia(mediaId: Long): Boolean = sendEvent(mapOf("type" to "subscribe.media", "id" to mediaId))
    fun unsubscribeMedia(mediaId: Long): Boolean = sendEvent(mapOf("type" to "unsubscribe.media", "id" to mediaId))
    fun sendTyping(chatId: Long, active: Boolean): Boolean = sendEvent(mapOf("type" to "chat.typing", "chat_id" to chatId, "active" to active))

    fun sendVoiceRecording(chatId: Long, active: Boolean): Boolean =
        sendEvent(mapOf("type" to "chat.recording_voice", "chat_id" to chatId, "active" to active))

    /** Chat activity indicator. */
    fun sendChatActivity(chatId: Long, activity: String, active: Boolean): Boolean =
        sendEvent(mapOf("type" to "chat.activity", "chat_id" to chatId, "activity" to activity, "active" to active))
}
