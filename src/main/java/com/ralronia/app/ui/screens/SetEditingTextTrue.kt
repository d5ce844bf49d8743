/*
 * A click handler that switches the shared editing flag on, so the composer shows the text field.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetEditingTextTrue(
    private val editingText: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editingText.value = true
    }
}
