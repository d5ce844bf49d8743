/*
 * Shows a play or pause icon chosen from the playback state. Reading state.value during
 * composition makes it recompose when the playing flag changes.
 */
package com.ralronia.app.ui.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun PlaybackIcon(state: State<VoicePlaybackState>) {
    Icon(
        if (state.value.playing) QuickIcons.pause else QuickIcons.play,
        if (state.value.playing) "Пауза голосового плеера" else "Продолжить голосовое",
    )
}
