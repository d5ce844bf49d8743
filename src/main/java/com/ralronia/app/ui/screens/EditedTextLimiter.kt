/*
 * Text-change callback that stores the input in edited, cut to 4000 characters.
 */
package com.ralronia.app.ui.screens

private class EditedTextLimiter(private val edited: androidx.compose.runtime.MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        edited.value = value.take(4000)
    }
}
