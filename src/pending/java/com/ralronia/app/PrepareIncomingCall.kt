package com.ralronia.app

import com.ralronia.app.data.CallUiState

/**
 * Throws NullPointerException if no user is signed in or the call has no peer.
 */
suspend fun prepareIncomingCall(
    model: AppViewModel,
    current: CallUiState
): Boolean = model.webRtc.prepare(
    kind = current.kind,
    localId = model._state.value.me!!.id,
    peerId = current.peer!!.id
)
