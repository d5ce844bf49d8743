/*
 * Renders a 26 dp play or pause icon. The playing flag picks both the glyph and its accessibility
 * description, and the mine flag picks the tint.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun PlayPauseIcon(
    playing: Boolean,
    mine: Boolean,
) {
    Icon(
        if (playing) QuickIcons.pause else QuickIcons.play,
        if (playing) "Пауза" else "Воспроизвести",
        Modifier.size(26.dp),
        tint = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.onPrimary,
    )
}
