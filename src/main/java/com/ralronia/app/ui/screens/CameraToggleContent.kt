/*
 * Composable content for the camera toggle: the videocam icon in white while the camera is
 * enabled, and the crossed-out icon in black otherwise, with "Камера" passed as the description.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.CallUiState
import com.ralronia.app.ui.icons.LynxIcons

internal class CameraToggleContent(
    private val call: CallUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CallToggleIcon(
            active = call.cameraEnabled,
            onIcon = LynxIcons.Default.videocam,
            offIcon = LynxIcons.Default.videocamOff,
            activeTint = Color.White,
            inactiveTint = Color.Black,
            description = "Камера",
        )
    }
}
