package com.ralronia.app.data

import org.webrtc.PeerConnection

/**
 * Remote offer set: marks the remote description ready, flushes queued ICE candidates and creates
 * the answer, guarded by generation.
 */
internal class AcceptOfferRemoteOfferObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
) : WebRtcClient.SdpAdapter() {

    override fun onSetSuccess() {
        with(client) {
            rtcHandler.post {
                if (!isActive(pc, gen)) return@post
                // The flag is set and queued candidates flushed before createAnswer, so the answer
                // is created after the remote side is fully applied.
                remoteDescriptionReady = true
                flushRemoteIceLocked(pc)
                pc.createAnswer(AcceptOfferCreateAnswerObserver(client, pc, gen, onReady), offerAnswerConstraints())
            }
        }
    }

    override fun onSetFailure(error: String) {
        client.errorOnMain("Remote offer: $error")
    }
}
