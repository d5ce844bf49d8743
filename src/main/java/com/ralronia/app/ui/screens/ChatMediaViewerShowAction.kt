/*
 * Binds one message to a show callback, giving a no-argument action that shows it when invoked.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class ChatMediaViewerShowAction(private val onShow: (MessageDto) -> Unit, private val item: MessageDto) : () -> Unit {
    override fun invoke() {
        onShow(item)
    }
}
