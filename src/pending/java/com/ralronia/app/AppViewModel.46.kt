package com.ralronia.app

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import android.app.Application
import com.ralronia.app.data.CallKeyExchange
import com.ralronia.app.data.CallSignalEnvelope
import com.ralronia.app.data.CallSignalRequest
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.WebRtcClient
import com.ralronia.app.realtime.CallMediaService
import com.ralronia.app.realtime.RealtimeManager
import com.ralronia.app.realtime.RealtimeService
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

class AppViewModel(private val app: Application) : AndroidViewModel(app) {
    private lateinit var sessionStore: SessionStore
    private lateinit var api: RalroNiaApi
    private lateinit var webRtcDelegate: Lazy<WebRtcClient>
    private val pendingLocalIce = mutableListOf<org.webrtc.IceCandidate>()
    private val pendingIncomingIce = mutableListOf<CallSignalEnvelope>()
    private var callKeyExchange: CallKeyExchange? = null
    private var callPermissionJob: Job? = null
    private var callSignalPollJob: Job? = null

    private fun sendIce(callId: Long, candidate: org.webrtc.IceCandidate) {
        viewModelScope.launch {
            runCatching {
                // Send failures are swallowed and the candidate is not retried.
                api.sendCallSignalHttp(
                    callId,
                    CallSignalRequest(type = "webrtc.ice", candidate = candidate.sdp, sdpMid = candidate.sdpMid, sdpMLineIndex = candidate.sdpMLineIndex)
                )
            }
        }
    }

    private fun startCallSignalPoll(callId: Long) {
        // Returns early only when a poll is already running for this same call; a different callId
        // cancels the old loop and starts a new one.
        if (callSignalPollJob?.isActive == true && _state.value.call?.callId == callId) return
        callSignalPollJob?.cancel()
        callSignalPollJob = viewModelScope.launch {
            var firstPoll = true
            while (true) {
                // The first request goes out immediately, and every later round waits first.
                if (!firstPoll) {
                    val phase = _state.value.call?.phase
                    val connected = RealtimeManager.callConnected.value
                    // Poll faster while the call is still being set up or the realtime link is down.
                    val delayMs = when {
                        !connected && phase in setOf("preparing", "ringing", "connecting", "reconnecting") -> 700L
                        !connected -> 1_500L
                        phase in setOf("preparing", "ringing", "connecting", "reconnecting") -> 2_200L
                        else -> 5_000L
                    }
                    delay(delayMs)
                }
                firstPoll = false
                // Clearing the call or switching to another callId ends the loop. Apart from
                // cancellation, these are the only exits.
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

    private fun flushLocalIce(callId: Long) {
        pendingLocalIce.forEach { sendIce(callId, it) }
        pendingLocalIce.clear()
    }

    private fun cleanupCall(message: String? = null) {
        callPermissionJob?.cancel()
        callPermissionJob = null
        callKeyExchange = null
        // Only closes a client that was already created, so cleanup never builds one just to close
        // it. A failure here doesn't stop the rest of cleanup.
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
        // Resets the cursor passed to callSignalsHttp so the next call's poll starts from 0 rather
        // than from the previous call's last signal.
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
        _state.value = _state.value.copy(call = null)
    }
    private val receivedSignalIds = mutableSetOf<Pair<Long, Long>>()
    @Volatile private var lastCallSignalId = 0L
    private val recentCallEventKeys = linkedMapOf<String, Long>()
    @Volatile private var activeCallToken: String? = null
    @Volatile private var lastIceRestartAt: Long = 0
    @Volatile private var relayFallbackActive: Boolean = false
    @Volatile private var lastIceState: PeerConnection.IceConnectionState? = null
    @Volatile private var lastPeerState: PeerConnection.PeerConnectionState? = null
    private var pendingIncomingOffer: String? = null
    private var iceDisconnectJob: Job? = null
    private var peerDisconnectJob: Job? = null
    private var networkReconnectJob: Job? = null
    private var callSetupWatchdog: Job? = null
    private var relayFallbackJob: Job? = null
    private var lastMeaningfulActivity = 0L
    private var activityInFlight = false
    private val _state = MutableStateFlow(AppUiState())

    fun noteUserInteraction() {
        // elapsedRealtime is monotonic, so changing the wall clock doesn't affect the hourly
        // throttle.
        val now = android.os.SystemClock.elapsedRealtime()
        // activityInFlight stops a second request from starting while one is still pending.
        if (!sessionStore.isLoggedIn() || activityInFlight) return
        // Sends at most once per hour (60 * 60_000 = 3,600,000 ms) after a success. Before the
        // first success, every interaction may try.
        if (lastMeaningfulActivity > 0L && now - lastMeaningfulActivity < 60 * 60_000L) return
        activityInFlight = true
        viewModelScope.launch {
            try {
                val response = api.meaningfulActivity()
                // The timestamp is stored only on success, so a failed request is retried on the
                // next interaction.
                if (response.isSuccessful) lastMeaningfulActivity = now
            } catch (_: Exception) {
                // Best-effort activity signal; never disrupt the user flow.
            } finally {
                // Reset in finally so that an exception can't leave later interactions blocked.
                activityInFlight = false
            }
        }
    }

}
