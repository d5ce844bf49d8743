/*
 * Flips the shared preview flag, so each call alternates between true and false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class TogglePreviewAction(
    private val preview: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        preview.value = !preview.value
    }
}
