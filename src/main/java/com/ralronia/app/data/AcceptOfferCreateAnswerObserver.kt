/*
 * Runs after createAnswer on the accept-offer path. The chain continues in
 * AcceptOfferLocalAnswerSetObserver with the same pc, gen and onReady, and each failure is
 * reported through errorOnMain.
 */
package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Answer created: tunes its SDP and sets it as the local description of [pc].
 */
internal class AcceptOfferCreateAnswerObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
) : WebRtcClient.SdpAdapter() {

    override fun onCreateSuccess(answer: SessionDescription) {
        with(client) {
            rtcHandler.post {
                // A stale pc or generation ends the chain silently, so onReady is never called for
                // it.
                if (!isActive(pc, gen)) return@post
                val tuned = SessionDescription(answer.type, tuneSdp(answer.description))
                pc.setLocalDescription(
                    AcceptOfferLocalAnswerSetObserver(client, pc, gen, onReady, tuned),
                    tuned,
                )
            }
        }
    }

    override fun onCreateFailure(error: String) {
        client.errorOnMain("Answer: $error")
    }
}
