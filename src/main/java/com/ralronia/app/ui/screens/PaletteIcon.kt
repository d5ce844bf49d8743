/*
 * Shows the palette icon tinted with the current text colour, so the button previews the chosen
 * colour.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import com.ralronia.app.ui.icons.LynxIcons

internal class PaletteIcon(
    private val color: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        androidx.compose.material3.Icon(
            LynxIcons.Outlined.palette,
            "Цвет текста",
            tint = androidx.compose.ui.graphics.Color(color.value)
        )
    }
}
