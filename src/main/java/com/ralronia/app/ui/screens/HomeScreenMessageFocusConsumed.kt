/*
 * Clears message focus once a focused message is reported consumed. Local and app-level focus are
 * cleared only when they point at that id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.AppUiState
import com.ralronia.app.data.MessageDto

private class HomeScreenMessageFocusConsumed(
    private val state: AppUiState,
    private val onMessageFocusConsumed: () -> Unit,
    private val focusMessage: MutableState<MessageDto?>
) : (Long) -> Unit {
    override fun invoke(consumedId: Long) {
        val currentLocalFocus = readFocusMessage(focusMessage)
        if (currentLocalFocus?.id == consumedId) {
            setFocusMessage(focusMessage, null)
        }
        // Checked apart from the local focus, so a match in one source never clears the other.
        if (state.chatMessageFocus?.id == consumedId) {
            onMessageFocusConsumed.invoke()
        }
    }
}
