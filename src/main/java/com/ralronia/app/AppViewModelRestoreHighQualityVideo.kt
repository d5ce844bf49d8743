/*
 * Suspends for the delay, then raises video quality only if the last recorded ICE state is a
 * connected one; any other state leaves quality unchanged.
 */
package com.ralronia.app

import kotlinx.coroutines.delay
import org.webrtc.PeerConnection

private suspend fun AppViewModel.restoreHighQualityVideo() {
    delay(8_000)
    // Через 8 секунд возвращаем высокое качество, если ICE-соединение установлено.
    if (lastIceState == PeerConnection.IceConnectionState.CONNECTED ||
        lastIceState == PeerConnection.IceConnectionState.COMPLETED
    ) {
        webRtc.setVideoQuality("high")
    }
}
