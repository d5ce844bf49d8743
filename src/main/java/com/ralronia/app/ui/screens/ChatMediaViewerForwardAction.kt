/*
 * Binds one message to a forward callback, giving a no-argument action that forwards it when
 * invoked.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class ChatMediaViewerForwardAction(private val onForward: (MessageDto) -> Unit, private val item: MessageDto) : () -> Unit {
    override fun invoke() {
        onForward(item)
    }
}
