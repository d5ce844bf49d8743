/*
 * Forwards the ChatPeerDto peer and the call type String, unchanged and in order, to
 * viewModel.startCall.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.ChatPeerDto

internal class StartCall(private val viewModel: AppViewModel) : (ChatPeerDto, String) -> Unit {
    override fun invoke(peer: ChatPeerDto, type: String) {
        viewModel.startCall(peer, type)
    }
}
