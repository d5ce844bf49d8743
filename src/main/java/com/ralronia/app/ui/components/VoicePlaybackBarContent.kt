/*
 * Lays out a single row that shows and controls voice playback: a play/pause button, a column with
 * the title, a tappable progress track and a time or error line, then the action buttons and a
 * close button. It holds no state of its own. Everything it shows is read from VoicePlaybackState,
 * and every user action is handed back through one of the callbacks. When state.error is set, the
 * time text and the skip and speed buttons give way to an error message and a retry button.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.icons.LynxIcons

/**
 * The voice playback bar over the chat: play/pause, the message's title with a progress line that
 * seeks where it is tapped, 10 s back and forward, the speed, retry after a failed load, and close.
 */
@Composable
fun VoicePlaybackBarContent(
    state: VoicePlaybackState,
    accent: Color,
    onTogglePause: () -> Unit,
    onSeek: (Float) -> Unit,
    onSkip: (Int) -> Unit,
    onCycleSpeed: () -> Unit,
    onRetry: () -> Unit,
    onClose: () -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        LynxIconButton(onClick = onTogglePause) {
            Icon(if (state.playing) LynxIcons.Pause else LynxIcons.Play, if (state.playing) "Пауза" else "Воспроизвести", tint = accent)
        }
        Column(Modifier.weight(1f).padding(horizontal = 4.dp)) {
            Text(state.title, style = MaterialTheme.typography.labelMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The fraction is guarded against a zero duration and clamped, so a position past the
            // end still fills the bar exactly. For example, 30 000 of 60 000 gives 0.5.
            val progress = if (state.durationMs > 0) (state.positionMs.toFloat() / state.durationMs).coerceIn(0f, 1f) else 0f
            Box(
                Modifier.fillMaxWidth().padding(vertical = 4.dp).height(4.dp).clip(RoundedCornerShape(2.dp))
                    .background(accent.copy(alpha = 0.25f))
                    .pointerInput(state.key) { detectTapGestures { offset -> if (size.width > 0) onSeek(offset.x / size.width) } },
            ) {
                // The filled part of the track takes the progress fraction of the track's width,
                // so 0.5 fills half of it.
                Box(Modifier.fillMaxWidth(progress).fillMaxHeight().background(accent))
            }
            // An error replaces the position/duration text, so the time is hidden while the error
            // is shown.
            Text(
                if (state.error) "Не удалось воспроизвести" else formatVoiceDuration(state.positionMs) + " / " + formatVoiceDuration(state.durationMs),
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Retry and the skip/speed controls never appear together, because they sit on the two
        // branches of state.error.
        if (state.error) {
            TextButton(onClick = onRetry) { Text("Повторить") }
        } else {
            // onSkip receives a signed amount: −10 000 to go back and +10 000 to go forward.
            TextButton(onClick = { onSkip(-10_000) }) { Text("−10") }
            TextButton(onClick = { onSkip(10_000) }) { Text("+10") }
            // The label is voiceSpeed(state.speed) with a multiplication sign after it. Each tap
            // only calls onCycleSpeed, and the caller chooses the next speed.
            TextButton(onClick = onCycleSpeed) { Text(voiceSpeed(state.speed) + "×", color = accent) }
        }
        LynxIconButton(onClick = onClose) { Icon(LynxIcons.Default.Close, "Закрыть", tint = accent) }
    }
}
