/*
 * Composable content for the mic toggle, where active means muted: the mic-off icon shows in black
 * while muted and the plain mic icon in white otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.CallUiState
import com.ralronia.app.ui.icons.LynxIcons

internal class MicToggleContent(
    private val call: CallUiState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        CallToggleIcon(
            active = call.muted,
            onIcon = LynxIcons.Default.micOff,
            offIcon = LynxIcons.Default.mic,
            activeTint = Color.Black,
            inactiveTint = Color.White,
            description = "Микрофон",
        )
    }
}
