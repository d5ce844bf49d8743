/*
 * Navigates by writing a route built from the enum name, e.g. GROUP gives "gallery:GROUP".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAudience

class SetPageGalleryAction(
    private val audience: MediaAudience,
    private val page: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        page.value = "gallery:${audience.name}"
    }
}
