/*
 * Callable that opens the gallery by setting the shared open flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CreatePostOpenGallery(
    private val galleryOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        galleryOpen.value = true
    }
}
