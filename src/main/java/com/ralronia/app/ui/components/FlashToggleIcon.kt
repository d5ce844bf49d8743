/*
 * Renders the flash toggle icon as a composable lambda that reads shared boolean state, so the
 * glyph and its tint both change whenever that state flips.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

internal class FlashToggleIcon(
    private val flash: MutableState<Boolean>
) : @Composable () -> Unit {
    /**
     * Reading flash.value inside invoke subscribes this composition to the state, so a change made
     * elsewhere recomposes the icon.
     */
    @Composable
    override fun invoke() {
        // The content description is the same in both states; only the image and tint follow the
        // flag.
        Icon(
            imageVector = if (flash.value) {
                LynxIcons.Default.flashOn
            } else {
                LynxIcons.Default.flashOff
            },
            contentDescription = "Подсветка",
            modifier = Modifier.size(24.dp),
            tint = if (flash.value) {
                // When on, the theme primary color marks the active state; when off, the onSurface
                // color is used.
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            }
        )
    }
}
