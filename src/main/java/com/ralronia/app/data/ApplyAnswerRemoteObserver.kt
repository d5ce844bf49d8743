/*
 * Completes applying a remote answer: on success it marks the remote description ready on
 * rtcHandler and calls flushRemoteIceLocked, while a failure goes to errorOnMain.
 */
package com.ralronia.app.data

import org.webrtc.PeerConnection

internal class ApplyAnswerRemoteObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
) : WebRtcClient.SdpAdapter() {

    override fun onSetSuccess() {
        with(client) {
            rtcHandler.post {
                // Ignored when pc or gen is no longer active.
                if (!isActive(pc, gen)) return@post
                remoteDescriptionReady = true
                flushRemoteIceLocked(pc)
            }
        }
    }

    override fun onSetFailure(error: String) {
        client.errorOnMain("Remote answer: $error")
    }
}
