/*
 * Holds the call screen's state in a StateFlow and routes call controls to a lazily built WebRTC
 * client and to the HTTP API. Declining or ending a call clears the pending incoming entry in
 * RealtimeManager and posts a finish action in the background, ignoring any failure, then calls
 * cleanupCall at once without waiting for the request. While a call stays connecting or
 * reconnecting, a delayed job can force an ICE restart with relay enabled. Restarts are
 * rate-limited and sent only from the outgoing side, as a fresh offer over signalling. Signal
 * events without an id are filtered as duplicates by a short-lived fingerprint map.
 */
package com.ralronia.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.CallFinishRequest
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.realtime.RealtimeManager
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.webrtc.SurfaceViewRenderer

class AppViewModel(
    application: Application,
) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    /**
     * A blank stored base_url becomes null through orOrNullIfBlank(null), so the elvis falls back
     * to BuildConfig.API_BASE_URL.
     */
    private var api = RalroNiaApi(sessionStore.getJson("base_url").orOrNullIfBlank(null) ?: BuildConfig.API_BASE_URL, sessionStore)
    /**
     * Lazy, so the client and its two SurfaceViewRenderers are built only when a call control
     * first touches webRtc; unbindCallRenderer checks isInitialized so that unbinding never
     * creates them.
     */
    private val webRtcDelegate = lazy {
        WebRtcClient(
            context = application,
            localRenderer = SurfaceViewRenderer(application),
            remoteRenderer = SurfaceViewRenderer(application),
        )
    }
    private val webRtc: WebRtcClient
        get() = webRtcDelegate.value

    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()

    private var callPollJob: Job? = null
    private var outgoingCallTimeoutJob: Job? = null
    private var incomingCallWatchJob: Job? = null

    fun declineIncomingCall() {
        val pending = _state.value.call ?: return
        val callId = pending.callId
        // Without a callId only local cleanup runs; runCatching discards any network failure, so
        // the user is never blocked on the server.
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

    fun endCall() {
        val pending = _state.value.call ?: return
        val callId = pending.callId
        if (callId != null) {
            // For example, incoming and ringing sends "decline", outgoing in "permission" sends
            // "cancel", and incoming and "connected" sends "end".
            val action = when {
                pending.direction == "incoming" && pending.phase == "ringing" -> "decline"
                pending.direction == "outgoing" && pending.phase in setOf("permission", "preparing", "ringing") -> "cancel"
                else -> "end"
            }
            RealtimeManager.clearPendingIncoming(callId)
            viewModelScope.launch {
                runCatching {
                    val response = api.finishCallHttp(callId, CallFinishRequest(action = action))
                    // Call history is resynced only when the server accepted the finish request.
                    if (response.isSuccessful) {
                        SecureMessages.get(sessionStore).syncCallHistory()
                    }
                }
            }
        }
        cleanupCall()
    }

    fun toggleCallMute() {
        val call = _state.value.call ?: return
        val next = !call.muted
        // The flag is flipped on the WebRTC client before state is copied, so if the client
        // throws, the UI state keeps the old value.
        webRtc.setMuted(next)
        _state.value = _state.value.copy(call = call.copy(muted = next))
    }

    fun toggleCallCamera() {
        val call = _state.value.call ?: return
        // Audio-only calls ignore the camera toggle entirely.
        if (call.kind != "video") return
        val next = !call.cameraEnabled
        webRtc.setCameraEnabled(next)
        _state.value = _state.value.copy(call = call.copy(cameraEnabled = next))
    }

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

    fun unbindCallRenderer(renderer: VideoTextureViewRenderer, local: Boolean) {
        if (webRtcDelegate.isInitialized()) {
            webRtc.unbindRenderer(renderer, local)
        }
    }

    /**
     * Wall-clock milliseconds of the last restart sent. The starting 0 means the first restart
     * always clears the 4 s window.
     */
    @Volatile
    private var lastIceRestartAt: Long = 0L

    /**
     * Once set, nothing here clears it. Later restarts pass it to configureIce, and
     * scheduleRelayFallback stops arming new timers.
     */
    @Volatile
    private var relayFallbackActive: Boolean = false

    private var relayFallbackJob: Job? = null

    /**
     * Maps an event fingerprint to the time it was last seen, and is guarded by synchronizing on
     * the map itself.
     */
    private val recentCallEventKeys = LinkedHashMap<String, Long>()

    /**
     * Arming again cancels the pending timer, so the 6 s restarts. If call 7 is still "connecting"
     * at 6 s, the relay flag is set and a forced restart runs.
     */
    private fun scheduleRelayFallback(callId: Long) {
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

    private fun restartCallIce(force: Boolean = false) {
        val call = _state.value.call ?: return
        val callId = call.callId ?: return
        if (call.phase !in setOf("connected", "reconnecting", "connecting")) return
        val now = System.currentTimeMillis()
        // At most one ICE restart per 4 s unless forced. The window is checked before the direction test, so
        // calls on the incoming side never consume it.
        if (!force && now - lastIceRestartAt < 4_000) return
        if (call.direction != "outgoing") return
        lastIceRestartAt = now
        // The realtime connection is requested before the offer is built, because the new offer
        // travels over signalling.
        RealtimeManager.ensureConnected()

        viewModelScope.launch {
            // If configureIce returns false, no offer is made; a failed offer result is also
            // dropped silently.
            if (!configureIce(relayFallbackActive)) return@launch
            webRtc.createIceRestartOffer { result ->
                result.onSuccess { sdp ->
                    viewModelScope.launch {
                        runCatching {
                            api.signalCall(
                                CallSignalEnvelope(
                                    type = "offer",
                                    call_id = callId,
                                    sdp_type = sdp.type,
                                    sdp = sdp.sdp,
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun isDuplicateCallEvent(event: CallSignalEnvelope): Boolean {
        // Events carrying a signal_id are never treated as duplicates here.
        if (event.signal_id != null) return false
        
        // The candidate and sdp contribute only their hash codes, so two different payloads with
        // equal hashes yield the same key.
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
                // Entries older than 8 s are pruned on every check, which keeps the map small.
                if (now - iterator.next().value > 8_000) {
                    iterator.remove()
                }
            }
            val previous = recentCallEventKeys[key]
            recentCallEventKeys[key] = now
            // The timestamp is refreshed even on a hit. A key seen at 0 s and again at 3 s is a
            // duplicate, and so is one at 6.5 s (3.5 s after 3 s); a key seen at 0 s and then at 5
            // s is not.
            return previous != null && now - previous < 4_000
        }
    }
}

/**
 * Handles null as well, returning defaultValue for null, empty or whitespace-only input.
 */
fun String?.ifBlank(defaultValue: String): String {
    return if (this.isNullOrBlank()) defaultValue else this
}

/**
 * The first matching substring wins, so "Keystore timeout" maps to the storage message rather than
 * the timeout message. Unmatched messages are returned trimmed as they are.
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
 * Like ifBlank, but the default may be null, which lets callers chain an elvis fallback.
 */
fun String?.orOrNullIfBlank(defaultValue: String?): String? {
    return if (this.isNullOrBlank()) defaultValue else this
}
