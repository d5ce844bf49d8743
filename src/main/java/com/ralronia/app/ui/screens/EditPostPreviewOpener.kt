/*
 * Sets the given Boolean state to true whenever this object is invoked as a no-argument function.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class EditPostPreviewOpener(
    private val previewState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        previewState.value = true
    }
}
