/*
 * Text-change callback that stores the edited input, cut to its first 4000 characters.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class EditedTextChange(private val edited: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { edited.value = it.take(4000) }
}
