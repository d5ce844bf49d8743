/*
 * Starts a call of the given kind with the peer of one bound chat. When the chat has no peer,
 * nothing happens.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.ChatPeerDto

private class HomeScreenStartCallKind(
    private val active: ChatDto,
    private val onStartCall: (ChatPeerDto, String) -> Unit
) : (String) -> Unit {
    override fun invoke(kind: String) {
        val peer = active.peer
        if (peer != null) {
            onStartCall.invoke(peer, kind)
        }
    }
}
