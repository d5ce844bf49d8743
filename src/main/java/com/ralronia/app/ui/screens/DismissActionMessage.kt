/*
 * Callback that dismisses the current action message by nulling it; ReactionPickerItem passes it
 * as onComplete.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MessageDto

internal class DismissActionMessage(
    private val actionMessage: MutableState<MessageDto?>,
) : Function0<Unit> {
    override fun invoke() {
        actionMessage.value = null
    }
}
