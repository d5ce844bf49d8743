/*
 * Final step of an ICE restart: once the tuned offer is the local description, its SDP goes to
 * onReady on the main thread for signaling; a failed set is reported through errorOnMain.
 */
package com.ralronia.app.data

import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Local description set after an ICE-restart offer (see [IceRestartOfferObserver]).
 */
internal class IceRestartLocalSdpObserver(
    private val client: WebRtcClient,
    private val pc: PeerConnection,
    private val gen: Int,
    private val onReady: (String) -> Unit,
    private val tuned: SessionDescription,
) : WebRtcClient.SdpAdapter() {

    override fun onSetSuccess() {
        // Stale pc or gen: nothing is delivered.
        if (!client.isActive(pc, gen)) return
        with(client) { mainHandler.post { onReady(tuned.description) } }
    }

    override fun onSetFailure(error: String) {
        client.errorOnMain("ICE restart local SDP: $error")
    }
}
