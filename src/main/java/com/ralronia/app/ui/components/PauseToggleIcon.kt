/*
 * Renders the pause/resume button icon from shared paused state, showing a play arrow while paused
 * and a pause glyph while recording.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

internal class PauseToggleIcon(
    private val paused: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content description follows the same flag, so accessibility services announce resume
        // or pause to match the glyph shown.
        Icon(
            imageVector = if (paused.value) {
                LynxIcons.Default.playArrow
            } else {
                LynxIcons.Default.pause
            },
            contentDescription = if (paused.value) "Продолжить запись" else "Пауза",
            modifier = Modifier.size(24.dp)
        )
    }
}
