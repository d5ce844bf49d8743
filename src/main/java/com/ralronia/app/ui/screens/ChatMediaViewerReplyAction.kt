/*
 * Binds one message to a reply callback, giving a no-argument action that replies to it when
 * invoked.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class ChatMediaViewerReplyAction(private val onReply: (MessageDto) -> Unit, private val item: MessageDto) : () -> Unit {
    override fun invoke() {
        onReply(item)
    }
}
