/*
 * Sets the shared gallery flag to true; repeated calls leave it true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenGalleryAction(
    private val gallery: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        gallery.value = true
    }
}
