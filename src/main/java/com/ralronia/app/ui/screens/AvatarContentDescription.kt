/*
 * Sets an accessibility label giving a photo's position among all photos.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal class AvatarContentDescription(
    private val index: Int,
    private val photos: List<String>,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // The index is zero-based, so index 0 of three photos reads as position 1 of 3.
        semantics.contentDescription = "Аватар ${index + 1} из ${photos.size}"
    }
}
