/*
 * Composable content for the speaker toggle: the volume-up icon in black while the speaker is
 * enabled, and the volume-off icon in white otherwise, with "Динамик" passed as the description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.CallUiState
import com.ralronia.app.ui.icons.LynxIcons

internal class SpeakerToggleContent(
    private val call: CallUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CallToggleIcon(
            active = call.speakerEnabled,
            onIcon = LynxIcons.Default.volumeUp,
            offIcon = LynxIcons.Default.volumeOff,
            activeTint = Color.Black,
            inactiveTint = Color.White,
            description = "Динамик",
        )
    }
}
