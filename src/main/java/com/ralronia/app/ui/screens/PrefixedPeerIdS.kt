package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

/** Lazy list key for a peer in the exceptions list of UserExceptionsDialog. */
private object PrefixedPeerIdS : (ChatPeerDto) -> String {
    /**
     * The "s" prefix keeps keys unique beside search rows, for example id 42 gives "s42".
     */
    override fun invoke(peer: ChatPeerDto): String = "s${peer.id}"
}
