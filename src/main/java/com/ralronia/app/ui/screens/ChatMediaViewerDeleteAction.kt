/*
 * Binds one message to a delete callback, giving a no-argument action that deletes it when
 * invoked.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

internal class ChatMediaViewerDeleteAction(private val onDelete: (MessageDto) -> Unit, private val item: MessageDto) : () -> Unit {
    override fun invoke() {
        onDelete(item)
    }
}
