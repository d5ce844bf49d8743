package com.ralronia.app

import kotlinx.coroutines.delay
import org.webrtc.PeerConnection

private suspend fun AppViewModel.handleDisconnectedIce() {
    delay(1_500)
    // Если ICE всё ещё отключён, перезапускаем его и планируем relay-fallback.
    if (lastIceState == PeerConnection.IceConnectionState.DISCONNECTED) {
        val activeCall = _state.value.call
        relayFallbackActive = false
        restartCallIce(true)
        // The fallback needs a call id; without an active call only the ICE restart happens.
        activeCall?.callId?.let { scheduleRelayFallback(it) }
    }
}
