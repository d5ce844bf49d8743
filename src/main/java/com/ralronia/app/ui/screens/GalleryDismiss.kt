/*
 * Returns a callback that hides the gallery by setting the state to false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun galleryDismiss(
    setGallery: MutableState<Boolean>
): () -> Unit {
    return { setGallery.value = false }
}
