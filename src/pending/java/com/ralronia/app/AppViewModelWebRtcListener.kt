package com.ralronia.app

import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.WebRtcClient
import kotlinx.coroutines.launch
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

/**
 * [WebRtcClient.Listener] for [AppViewModel]. Records the latest ICE and peer
 * connection states and hands every callback off to the view model's scope.
 */
internal class AppViewModelWebRtcListener(private val model: AppViewModel) : WebRtcClient.Listener {

    /**
     * Work runs in viewModelScope, so callbacks arriving after the view model is cleared are
     * dropped.
     */
    override fun onLocalIce(candidate: IceCandidate) {
        model.viewModelScope.launch { model.handleLocalIce(candidate) }
    }

    override fun onConnectionState(state: PeerConnection.IceConnectionState) {
        // Stored before the launch, so the field holds the latest state at once, even if the
        // handler runs later or never runs.
        model.lastIceState = state
        model.viewModelScope.launch { model.onIceConnectionState(state) }
    }

    override fun onPeerConnectionState(state: PeerConnection.PeerConnectionState) {
        model.lastPeerState = state
        model.viewModelScope.launch { model.onPeerConnectionState(state) }
    }

    override fun onNetworkQuality(level: String) {
        model.viewModelScope.launch { model.applyNetworkQuality(level) }
    }

    override fun onError(message: String) {
        model.viewModelScope.launch { model.setErrorMessage(message) }
    }
}
