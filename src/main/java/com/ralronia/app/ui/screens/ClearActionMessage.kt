/*
 * Callback that clears the shared action message by setting it to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

private class ClearActionMessage(
    private val actionMessage: MutableState<MessageDto?>,
) : Function0<Unit> {
    override fun invoke() {
        actionMessage.value = null
    }
}
