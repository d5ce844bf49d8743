/*
 * Confirms an edit by passing the message id and the current edited text to onEditMessage. It then
 * clears editMessage so the editor closes, and it does this only after the callback returns.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MessageDto

private class EditMessageConfirmAction(
    private val onEditMessage: (Long, String) -> Unit,
    private val m: MessageDto,
    private val edited: androidx.compose.runtime.MutableState<String>,
    private val editMessage: androidx.compose.runtime.MutableState<MessageDto?>
) : () -> Unit {
    override fun invoke() {
        onEditMessage(m.id, edited.value)
        editMessage.value = null
    }
}
