/*
 * Message click handler that ignores the message and returns Unit.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private object DiscoverMessageClick : (MessageDto) -> Unit {
    override fun invoke(message: MessageDto) = Unit
}
