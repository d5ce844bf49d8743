/*
 * Reacts to peer connection state changes. CONNECTED cancels pending recovery timers and marks the
 * call connected. DISCONNECTED waits before restarting ICE. FAILED restarts ICE at once with the
 * relay flag set. peerDisconnectJob and networkReconnectJob are also cancelled by the ICE state
 * handler.
 */
package com.ralronia.app

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.webrtc.PeerConnection

internal fun AppViewModel.onPeerConnectionState(state: PeerConnection.PeerConnectionState) {
    when (state) {
        PeerConnection.PeerConnectionState.CONNECTED -> {
            peerDisconnectJob?.cancel()
            peerDisconnectJob = null
            networkReconnectJob?.cancel()
            networkReconnectJob = null
            val current = _state.value.call ?: return
            // Calls in any other phase are left unchanged.
            if (current.phase in setOf("connecting", "reconnecting", "connected")) {
                _state.value = _state.value.copy(
                    call = current.copy(
                        phase = "connected",
                        connectedAtMillis = current.connectedAtMillis ?: System.currentTimeMillis()
                    )
                )
            }
        }

        PeerConnection.PeerConnectionState.DISCONNECTED -> {
            peerDisconnectJob?.cancel()
            // After 7000 ms, restarts only if still DISCONNECTED and the call is connected. The
            // relay flag is cleared before the restart, and a relay fallback is scheduled for the
            // same call id.
            peerDisconnectJob = viewModelScope.launch {
                delay(7_000)
                if (lastPeerState != PeerConnection.PeerConnectionState.DISCONNECTED) return@launch
                val call = _state.value.call ?: return@launch
                val callId = call.callId ?: return@launch
                if (call.phase != "connected") return@launch
                relayFallbackActive = false
                restartCallIce(true)
                scheduleRelayFallback(callId)
            }
        }

        PeerConnection.PeerConnectionState.FAILED -> {
            peerDisconnectJob?.cancel()
            peerDisconnectJob = null
            val call = _state.value.call ?: return
            if (call.callId != null) {
                // Unlike DISCONNECTED, failure restarts immediately with the relay flag set.
                relayFallbackActive = true
                restartCallIce(true)
            }
        }

        else -> Unit
    }
}
