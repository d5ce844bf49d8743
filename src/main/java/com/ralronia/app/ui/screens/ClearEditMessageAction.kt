/*
 * Callback that closes the message editor by setting the shared edit target to null.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private class ClearEditMessageAction(private val editMessage: androidx.compose.runtime.MutableState<MessageDto?>) : () -> Unit {
    override fun invoke() {
        editMessage.value = null
    }
}
