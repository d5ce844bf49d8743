/*
 * Sets the shared gallery flag to true when invoked; it never resets it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class GalleryOptionClick(
    private val gallery: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        gallery.value = true
    }
}
