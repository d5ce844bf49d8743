/*
 * Stores this message in the shared action-message state, replacing whatever message it held
 * before.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

internal class OpenActionMessageAction(
    private val message: MessageDto,
    private val actionMessage: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        actionMessage.value = message
    }
}
