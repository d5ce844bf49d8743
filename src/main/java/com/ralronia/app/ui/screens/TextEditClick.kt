/*
 * Turns on text editing by setting the shared flag to true when invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class TextEditClick(
    private val editingText: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingText.value = true
    }
}
