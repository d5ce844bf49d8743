/*
 * Takes a message and does nothing with it.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private object ChatScreenMessageSelected : (MessageDto) -> Unit {
    override fun invoke(it: MessageDto) = Unit
}
