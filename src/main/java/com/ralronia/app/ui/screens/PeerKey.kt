/*
 * Builds lazy-list keys for peers, so peer 5 gets the key u5, which never matches MessageKey's
 * m-prefixed keys.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatPeerDto

data object PeerKey : (ChatPeerDto) -> String {
    override fun invoke(it: ChatPeerDto) = "u${it.id}"
}
