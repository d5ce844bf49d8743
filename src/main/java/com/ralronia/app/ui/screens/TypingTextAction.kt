/*
 * Appends inserted text to the draft and reports the whole updated draft to onTyping.
 */
package com.ralronia.app.ui.screens

private class TypingTextAction(
    private val onTyping: (String) -> Unit,
    private val text: androidx.compose.runtime.MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value += it
                onTyping(text.value)
    }
}
