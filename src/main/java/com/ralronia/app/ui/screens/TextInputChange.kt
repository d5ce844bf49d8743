/*
 * Composer text-change handler that stores the new input and forwards it to onTyping.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TextInputChange(
    private val onTyping: (String) -> Unit,
    private val text: MutableState<String>,
) : ((String) -> Unit) {
    override fun invoke(it: String) {
        // Input is capped at 4000 characters.
        text.value = it.take(4000)
                            // onTyping receives the capped text, not the raw input.
                            onTyping(text.value)
    }
}
