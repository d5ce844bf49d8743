/*
 * Opens or closes the font list and always closes the palette, so at most one menu is open at a
 * time.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ToggleFonts(
    private val fonts: MutableState<Boolean>,
    private val palette: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        fonts.value = !fonts.value; palette.value = false
    }
}
