/*
 * Composable content for the play/pause button that draws VideoPlayPauseIcon at 32 dp. Both the
 * icon's state and its spoken description come from the same playing flag.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LynxVideoPlayerIcon(
    private val playing: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = VideoPlayPauseIcon(
        playing = isPlaying(playing),
        modifier = Modifier.size(32.dp),
        description = if (isPlaying(playing)) "Пауза видео" else "Воспроизвести видео"
    )
}
