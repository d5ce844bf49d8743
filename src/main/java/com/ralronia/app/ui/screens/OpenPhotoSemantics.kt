/*
 * Adds an accessibility click action, labelled for opening the photo, to a node. Running it goes
 * through OpenPhotoClickAction and sets the same fullScreen state that the touch gesture sets.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onClick

internal class OpenPhotoSemantics(
    private val fullScreen: MutableState<Boolean>,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.onClick(
            label = "Открыть фотографию",
            action = OpenPhotoClickAction(fullScreen),
        )
    }
}
