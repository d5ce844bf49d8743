/*
 * Focus callback that copies the composer's focus flag into shared state and, on gaining focus,
 * closes the emoji panel.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class ComposerFocusListener(
    private val composerFocused: MutableState<Boolean>,
    private val emojiOpen: MutableState<Boolean>,
) : ((FocusState) -> Unit) {
    override fun invoke(focusState: FocusState) {
        composerFocused.value = focusState.isFocused
                            // Losing focus leaves the panel state unchanged.
                            if (focusState.isFocused) {
                                emojiOpen.value = false
                            }
    }
}
