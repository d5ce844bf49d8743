/*
 * Opens or closes the palette and always closes the font list, the mirror image of ToggleFonts.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePalette(
    private val palette: MutableState<Boolean>,
    private val fonts: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        palette.value = !palette.value; fonts.value = false
    }
}
