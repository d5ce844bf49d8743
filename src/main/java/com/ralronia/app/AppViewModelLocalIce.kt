package com.ralronia.app

import org.webrtc.IceCandidate

internal fun AppViewModel.handleLocalIce(candidate: IceCandidate) {
    val callId = _state.value.call?.callId
    if (callId == null) {
        // No call id yet: keep the candidate locally instead of sending it.
        pendingLocalIce.add(candidate)
        return
    }
    // Candidates gathered before the call id exists go to pendingLocalIce instead of being sent.
    sendIce(callId, candidate)
}
