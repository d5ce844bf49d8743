/*
 * Click handler that passes the gallery-open state and true to writeEditProfileGalleryOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenGalleryForAvatar(
    private val galleryOpen: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() { writeEditProfileGalleryOpen(galleryOpen, true) }
}
