package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * ICE-restart offer: [desc] is the created offer. Tunes it and sets it as local, then
 * hands off to [onReady] for signaling.
 */
internal class IceRestartOfferObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
) : WebRtcClient.SdpAdapter() {

    override fun onCreateSuccess(desc: SessionDescription) {
        with(client) {
            // Posted to rtcHandler so tuning and setLocalDescription run on the client's thread,
            // off the library callback.
            rtcHandler.post {
                if (!isActive(pc, gen)) return@post
                // The restart offer goes through the same tuneSdp as first offers and answers.
                val tuned = SessionDescription(desc.type, tuneSdp(desc.description))
                pc.setLocalDescription(
                    IceRestartLocalSdpObserver(client, pc, gen, onReady, tuned),
                    tuned,
                )
            }
        }
    }

    override fun onCreateFailure(error: String) {
        client.errorOnMain("ICE restart: $error")
    }
}
