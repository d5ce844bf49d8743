package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Local description set for the offer path: posts the final local SDP to
 * [onReady] only if this [pc] is still current (generation match).
 */
internal class OfferLocalSdpObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
    private val tuned: SessionDescription,
) : WebRtcClient.SdpAdapter() {

    override fun onSetSuccess() {
        if (!client.isActive(pc, gen)) return
        // onReady runs on the main thread and gets the tuned text that was set, not the raw offer.
        with(client) { mainHandler.post { onReady(tuned.description) } }
    }

    override fun onSetFailure(error: String) {
        client.errorOnMain("Local SDP: $error")
    }
}
