/*
 * Shows a white icon for the current text alignment. A value of 0 shows the left icon, 2 the right
 * icon, and any other value the centre icon. It reads the state during composition, so it redraws
 * when CycleAlignment changes it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

import com.ralronia.app.ui.icons.LynxIcons

internal class AlignmentIcon(
    private val alignment: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        androidx.compose.material3.Icon(
            when (alignment.value) {
                0 -> LynxIcons.Default.alignLeft; 2 -> LynxIcons.Default.alignRight; else -> LynxIcons.Default.alignCenter
            },
            "Расположение текста",
            tint = Color.White
        )
    }
}
