/*
 * Composable sound icon for the story viewer, drawn white at 21 dp and chosen from the current
 * video controller's mute state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralronia.app.ui.components.LynxVideoController
import com.ralronia.app.ui.icons.LynxIcons

private class StoryViewerSoundIcon(
    private val videoView: MutableState<LynxVideoController?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state inside the composable ties the icon to whichever controller is
        // current; with no controller yet, volumeUp is shown.
        val vc = videoView.value
        Icon(
            if (vc != null && vc.muted) LynxIcons.Default.volumeOff else LynxIcons.Default.volumeUp,
            "Звук истории",
            modifier = Modifier.size(21.dp),
            tint = Color.White
        )
    }
}
