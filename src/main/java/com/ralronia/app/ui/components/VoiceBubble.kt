/*
 * Renders a chat voice message as a round play button beside a waveform that can be tapped or
 * dragged, and a shared playback bar that is shown while any clip is loaded. Both read one
 * VoicePlaybackCoordinator state flow. A bubble counts as active only when the coordinator's key
 * equals its own "voice:" token, and only then do that state's position, loading, error and speed
 * affect it. User actions go to the coordinator (toggle, seek, skip, retry, stop) and are not
 * handled locally, so each bubble and the bar redraw from the same emitted state.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.ui.icons.LynxIcons
import kotlin.math.absoluteValue

@Composable
fun VoiceBubble(
    url: String,
    durationMs: Int,
    localStatus: String = "",
    stableKey: String = "",
    mine: Boolean = false,
    title: String = "Голосовое сообщение",
    accessory: @Composable () -> Unit = {},
) {
    val context = LocalContext.current
    // The token falls back to the url when no stableKey is given. It must match the key the
    // coordinator reports for this bubble to show its progress.
    val token = "voice:" + stableKey.ifBlank { url }
    val state by VoicePlaybackCoordinator.state.collectAsState()
    val active = state.key == token
    val playing = active && state.playing
    // Prefers the coordinator's duration once it is positive for this clip, and otherwise uses the
    // duration passed in.
    val displayDuration = if (active && state.durationMs > 0) state.durationMs else durationMs
    // Progress is a fraction of displayDuration, so a position of 3000 out of 12000 gives 0.25.
    // Inactive bubbles and a zero duration give 0, which avoids dividing by zero.
    val progress = if (active && displayDuration > 0) state.positionMs.toFloat() / displayDuration else 0f
    // While waiting, the button shows a spinner instead of the play control, so a clip without a
    // url is never handed to the coordinator from this bubble.
    val waiting = url.isBlank() || localStatus == "uploading"
    // Pseudo-random bar heights derived from the key, so the waveform stays the same for a message
    val bars = remember(stableKey, durationMs) {
        List(44) { index ->
            val noise = (stableKey.hashCode().toLong() * 7919L + index * 12345L + index * index * 2377L) % 100L
            noise.absoluteValue / 115f + 0.12f
        }
    }
    val waveColor = if (mine) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.primary

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Surface(
            modifier = Modifier.size(44.dp),
            shape = CircleShape,
            color = waveColor,
        ) {
            when {
                // Because && binds tighter than ||, this reads as waiting || (active &&
                // state.loading). A loading state that belongs to another clip shows no spinner
                // here.
                waiting || active && state.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp, color = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.onPrimary)
                }
                else -> LynxIconButton(
                    onClick = { VoicePlaybackCoordinator.toggle(context, token, url, durationMs, title) },
                    icon = {
                        Icon(
                            if (playing) LynxIcons.Pause else LynxIcons.Play,
                            null,
                            tint = if (mine) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.onPrimary,
                            modifier = Modifier.size(28.dp),
                        )
                    },
                )
            }
        }
        Column(
            Modifier.weight(1f).padding(start = 9.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Canvas(
                    Modifier
                        .weight(1f)
                        .height(25.dp)
                        .pointerInput(token, displayDuration) {
                            // The handlers read state.value at event time instead of the composed
                            // state, because this pointerInput block restarts only when token or
                            // displayDuration change. Taps on an inactive bubble, or before the
                            // coordinator knows a duration, are ignored.
                            detectTapGestures(onTap = { offset ->
                                val ps = VoicePlaybackCoordinator.state.value
                                if (ps.key == token && ps.durationMs > 0) {
                                    // The tap's x divided by the canvas width gives the seek
                                    // fraction. It is clamped so a touch at either edge stays
                                    // within 0..1.
                                    val f = (offset.x / size.width).coerceIn(0f, 1f)
                                    VoicePlaybackCoordinator.seek(token, f)
                                }
                            })
                        }
                        .pointerInput(token, displayDuration) {
                            detectHorizontalDragGestures { change, _ ->
                                val ps = VoicePlaybackCoordinator.state.value
                                if (ps.key == token && ps.durationMs > 0) {
                                    // The change is consumed only while this clip is active, so
                                    // other handlers see it as handled. On an inactive bubble the
                                    // drag is left unconsumed.
                                    change.consume()
                                    val f = (change.position.x / size.width).coerceIn(0f, 1f)
                                    VoicePlaybackCoordinator.seek(token, f)
                                }
                            }
                        },
                ) {
                    val gap = 2.dp.toPx()
                    // The width left after 43 gaps of 2dp is split across the 44 bars, with 0.8dp
                    // as the smallest bar width.
                    val barWidth = ((size.width - gap * (bars.size - 1)) / bars.size).coerceAtLeast(0.8.dp.toPx())
                    bars.forEachIndexed { index, amplitude ->
                        val h = (size.height * amplitude).coerceAtLeast(2.dp.toPx())
                        val x = index * (barWidth + gap)
                        val fraction = index.toFloat() / bars.size
                        // A bar is drawn in full colour once its start fraction is below progress.
                        // At progress 0.25, indices 0 through 10 are full, since 11/44 equals 0.25
                        // exactly.
                        val color = if (fraction < progress) waveColor else waveColor.copy(alpha = 0.38f)
                        drawRoundRect(
                            color = color,
                            topLeft = Offset(x, (size.height - h) / 2f),
                            size = Size(barWidth, h),
                            cornerRadius = CornerRadius(barWidth / 2f),
                        )
                    }
                }
                accessory()
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While playing, the label counts the position. When paused or inactive, it shows
                // the whole duration.
                val shown = if (playing) state.positionMs else displayDuration
                // An error on the active clip takes precedence over the waiting label, and both
                // replace the time.
                val label = when {
                    active && state.error -> "Повторить"
                    waiting -> "Отправка…"
                    else -> formatVoiceDuration(shown)
                }
                Text(
                    label,
                    color = waveColor.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // The speed chip appears only on the active bubble and shows state.speed through
                // voiceSpeed.
                if (active) Text(
                    voiceSpeed(state.speed) + "×",
                    style = MaterialTheme.typography.labelSmall,
                    color = waveColor,
                    modifier = Modifier.clickable(onClick = VoiceBubbleCycleSpeed).padding(horizontal = 5.dp, vertical = 2.dp),
                )
            }
        }
    }
}

/**
 * Minutes are not wrapped at an hour, and negative values clamp to zero: 125000 gives "2:05" and
 * 3600000 gives "60:00".
 */
fun formatVoiceDuration(ms: Int): String = "%d:%02d".format(ms.coerceAtLeast(0) / 60_000, (ms.coerceAtLeast(0) / 1000) % 60)
/**
 * Whole speeds drop the fraction, so 1.0 gives "1" while 1.5 gives "1.5".
 */
internal fun voiceSpeed(value: Float): String = if (value % 1f == 0f) value.toInt().toString() else value.toString()

@Composable
fun VoicePlaybackBar() {
    val state by VoicePlaybackCoordinator.state.collectAsState()
    val reduceAnimations = PowerSavingPrefs.current.reduceAnimations
    val colorScheme = MaterialTheme.colorScheme
    val accent = colorScheme.primary
    val surface = colorScheme.surfaceContainerHigh
    // The bar shows whenever the coordinator holds a non-blank key. With reduceAnimations enabled,
    // both fades take 0 ms.
    AnimatedVisibility(
        visible = state.key.isNotBlank(),
        enter = fadeIn(tween(if (reduceAnimations) 0 else 140)),
        exit = fadeOut(tween(if (reduceAnimations) 0 else 140)),
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            shape = RoundedCornerShape(22.dp),
            color = surface,
        ) {
            VoicePlaybackBarContent(
                state = state,
                accent = accent,
                onTogglePause = VoicePlaybackCoordinator::toggleCurrent,
                onSeek = { fraction -> VoicePlaybackCoordinator.seek(state.key, fraction) },
                onSkip = VoicePlaybackCoordinator::skip,
                onCycleSpeed = VoicePlaybackBarCycleSpeed,
                onRetry = VoicePlaybackCoordinator::retry,
                onClose = VoicePlaybackCoordinator::stopCurrent,
            )
        }
    }
}
