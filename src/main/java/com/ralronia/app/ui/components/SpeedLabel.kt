/*
 * Shows voiceSpeed's text for state.value.speed followed by a multiplication sign, and recomposes
 * when the speed changes.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun RowScope.SpeedLabel(state: State<VoicePlaybackState>) {
    Text(
        "${voiceSpeed(state.value.speed)}×",
    )
}
