/*
 * Reacts to ICE connection state changes by updating the call in the shared state and arming or
 * cancelling the view model's timer jobs. CONNECTED or COMPLETED cancels every pending recovery
 * job and marks the call connected. DISCONNECTED lowers video quality and waits before restarting
 * ICE. FAILED drops video to low and restarts ICE at once with the relay flag set. The delayed
 * check relies on lastIceState holding the latest state when its timer fires.
 */
package com.ralronia.app

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection

internal fun AppViewModel.onIceConnectionState(state: PeerConnection.IceConnectionState) {
    when (state) {
        PeerConnection.IceConnectionState.CONNECTED,
        PeerConnection.IceConnectionState.COMPLETED -> {
            // Recovery has happened, so every pending timer that would restart ICE or fall back to
            // relay is cancelled.
            iceDisconnectJob?.cancel()
            iceDisconnectJob = null
            networkReconnectJob?.cancel()
            networkReconnectJob = null
            peerDisconnectJob?.cancel()
            peerDisconnectJob = null
            relayFallbackJob?.cancel()
            relayFallbackJob = null
            val call = _state.value.call
            if (call != null) {
                var nextCall = call.copy(
                    phase = "connected",
                    connectedAtMillis = call.connectedAtMillis ?: System.currentTimeMillis()
                )
                // A call left at poor by a failure comes back as medium first. For video, the job
                // below raises it to good.
                if (nextCall.networkQuality == "poor") {
                    nextCall = nextCall.copy(networkQuality = "medium")
                }
                _state.value = _state.value.copy(call = nextCall)
                if (nextCall.kind == "video") {
                    videoQualityRestoreJob?.cancel()
                    // After 3000 ms still connected, video returns to high. A later disconnect,
                    // failure or connect cancels this job first.
                    videoQualityRestoreJob = viewModelScope.launch {
                        delay(3000)
                        webRtc.setVideoQuality("high")
                        // Re-reads the call, since it may have changed or ended during the delay.
                        _state.value.call?.let { current ->
                            _state.value = _state.value.copy(call = current.copy(networkQuality = "good"))
                        }
                    }
                }
            }
        }

        PeerConnection.IceConnectionState.DISCONNECTED -> {
            videoQualityRestoreJob?.cancel()
            _state.value.call?.let { current ->
                if (current.kind == "video") {
                    webRtc.setVideoQuality("medium")
                    _state.value = _state.value.copy(call = current.copy(networkQuality = "medium"))
                }
            }
            iceDisconnectJob?.cancel()
            // Waits 3500 ms and restarts only if ICE is still DISCONNECTED and the call is still
            // connected, so brief drops can recover on their own.
            iceDisconnectJob = viewModelScope.launch {
                delay(3500)
                if (lastIceState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    val stateCall = _state.value.call
                    if (stateCall != null && stateCall.callId != null && stateCall.phase == "connected") {
                        stateCall.callId.let { restartCallIce(true) }
                    }
                }
            }
        }

        PeerConnection.IceConnectionState.FAILED -> {
            iceDisconnectJob?.cancel()
            iceDisconnectJob = null
            videoQualityRestoreJob?.cancel()
            _state.value.call?.let { current ->
                if (current.kind == "video") {
                    webRtc.setVideoQuality("low")
                    _state.value = _state.value.copy(call = current.copy(networkQuality = "poor"))
                }
            }
            val call = _state.value.call
            if (call != null && call.callId != null) {
                // Unlike a disconnect, failure restarts immediately with no grace period.
                relayFallbackActive = true
                call.callId.let { restartCallIce(true) }
            }
        }

        else -> Unit
    }
}
