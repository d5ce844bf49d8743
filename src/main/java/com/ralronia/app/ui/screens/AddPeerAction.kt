package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

/** Click action of a search result row in UserExceptionsDialog: adds the peer by username. */
private class AddPeerAction(
    private val onAdd: (String) -> Unit,
    private val peer: ChatPeerDto,
) : () -> Unit {
    override fun invoke() {
        // The peer is added by username, not by id.
        onAdd(peer.username)
    }
}
