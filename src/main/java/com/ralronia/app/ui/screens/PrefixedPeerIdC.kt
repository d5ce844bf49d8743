package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

/** Lazy list key for a peer among the search results of UserExceptionsDialog. */
private object PrefixedPeerIdC : (ChatPeerDto) -> String {
    /**
     * The "c" prefix keeps this key apart from the "s" key of the same peer.
     */
    override fun invoke(peer: ChatPeerDto): String = "c${peer.id}"
}
