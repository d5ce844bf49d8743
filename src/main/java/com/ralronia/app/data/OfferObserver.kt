package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Offer created: on the client's rtc handler, tunes the offer and sets it as the local SDP
 * before handing off to [onReady].
 */
internal class OfferObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
) : WebRtcClient.SdpAdapter() {

    override fun onCreateSuccess(desc: SessionDescription) {
        with(client) {
            rtcHandler.post {
                // If pc or gen is no longer current, the offer is dropped and onReady never runs.
                if (!isActive(pc, gen)) return@post
                // The type is kept; only the SDP body is rewritten.
                val tuned = SessionDescription(desc.type, tuneSdp(desc.description))
                pc.setLocalDescription(
                    OfferLocalSdpObserver(client, pc, gen, onReady, tuned),
                    tuned,
                )
            }
        }
    }

    override fun onCreateFailure(error: String) {
        client.errorOnMain("Offer: $error")
    }
}
