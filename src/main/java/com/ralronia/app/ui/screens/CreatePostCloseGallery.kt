/*
 * Callable that closes the gallery by setting the shared open flag to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostCloseGallery(
    private val galleryOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        galleryOpen.value = false
    }
}
