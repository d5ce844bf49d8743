package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Local answer set: hands the [tuned] SDP to [onReady] on the main thread while [pc] is still current.
 */
internal class AcceptOfferLocalAnswerSetObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
    private val tuned: SessionDescription,
) : WebRtcClient.SdpAdapter() {

    override fun onSetSuccess() {
        // Stale callbacks are dropped: if pc or gen is no longer current, onReady never sees this
        // answer.
        if (!client.isActive(pc, gen)) return
        with(client) { mainHandler.post { onReady(tuned.description) } }
    }

    override fun onSetFailure(error: String) {
        client.errorOnMain("Local answer: $error")
    }
}
