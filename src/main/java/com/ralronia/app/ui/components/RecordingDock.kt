/*
 * Renders the voice-recording panel in one of three modes chosen by the caller's flags: review,
 * locked recording and hold-to-record. In review mode it shows a caller-supplied player between
 * the delete and send buttons. In both recording modes it shows a status dot, an elapsed-time
 * label and a waveform whose newest bar follows a smoothed live level. The caller owns all state,
 * including the drag offsets, and this composable only reads it and reports taps through
 * callbacks.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.ui.icons.LynxIcons

@Composable
fun RecordingDock(
    seconds: Long,
    amplitudes: List<Float>,
    locked: Boolean,
    paused: Boolean,
    reviewing: Boolean,
    dragX: Float,
    dragY: Float,
    deleting: Boolean,
    onCancel: () -> Unit,
    onPause: () -> Unit,
    onReview: () -> Unit,
    onSend: () -> Unit,
    reviewPlayer: @Composable () -> Unit,
    onSendLongClick: (() -> Unit)? = null,
) {
    // When this flag is set, both the level animation and the resize animation below use tween(0),
    // so they jump to their targets instead of moving.
    val reduceAnimations = PowerSavingPrefs.current.reduceAnimations
    val primary = MaterialTheme.colorScheme.primary
    val error = MaterialTheme.colorScheme.error
    // The remembered Animatable keeps its current value across recompositions, so each new target
    // animates from where the level is now rather than from 0.2.
    val liveAmplitude = remember { Animatable(0.2f) }
    // The effect is keyed on the newest sample and the pause flag, so a change to either cancels
    // the running animation and starts a new one. A paused recording targets 0.12 and an empty
    // list targets 0.2.
    LaunchedEffect(amplitudes.lastOrNull(), paused) {
        liveAmplitude.animateTo(
            if (paused) 0.12f else amplitudes.lastOrNull() ?: 0.2f,
            animationSpec = if (reduceAnimations) tween(0) else tween(110, easing = LinearEasing),
        )
    }
    // animateContentSize smooths the height change when the rows below swap, for example from the
    // swipe-hint row to the delete/review row after locking.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .lynxGlass()
            .animateContentSize(if (reduceAnimations) tween(0) else spring(dampingRatio = .85f, stiffness = 450f))
            .padding(10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // In review mode the waveform and timer are replaced by the player slot. Send is disabled
        // while deleting is true.
        if (reviewing) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                LynxIconButton(onClick = onCancel) {
                    Icon(LynxIcons.Default.deleteOutline, "Удалить голосовое", tint = error)
                }
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) { reviewPlayer() }
                ChatSendButton("Отправить голосовое", onSend, enabled = !deleting, onLongClick = onSendLongClick)
            }
        } else {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The dot uses the error colour while recording and the primary colour while
                // paused.
                Box(Modifier.size(8.dp).background(if (paused) primary else error, CircleShape))
                // Formats whole minutes and zero-padded seconds, so seconds = 125 gives 125/60 = 2
                // and 125%60 = 5, shown as "2:05".
                Text("%d:%02d".format(seconds / 60, seconds % 60), Modifier.padding(horizontal = 9.dp), style = MaterialTheme.typography.titleSmall)
                Canvas(Modifier.weight(1f).height(32.dp)) {
                    // The width is split into equal slots, and coerceAtLeast(1) keeps the division
                    // valid for an empty list. For example, 300 px across 50 samples gives 6 px
                    // slots, with each line centred at index*6+3.
                    val barWidth = size.width / amplitudes.size.coerceAtLeast(1)
                    amplitudes.forEachIndexed { index, value ->
                        // The newest bar follows the animated live level.
                        val amplitude = if (index == amplitudes.lastIndex) liveAmplitude.value else value
                        // Clamping to between 8% and 100% of the height keeps silent samples
                        // visible and stops loud ones from overflowing. The line is centred
                        // vertically.
                        val height = size.height * amplitude.coerceIn(.08f, 1f)
                        drawLine(
                            color = primary.copy(alpha = if (paused) .45f else .85f),
                            start = Offset(index * barWidth + barWidth / 2f, (size.height - height) / 2f),
                            end = Offset(index * barWidth + barWidth / 2f, (size.height + height) / 2f),
                            strokeWidth = 2.dp.toPx(),
                            cap = StrokeCap.Round,
                        )
                    }
                }
                // The pause and send buttons appear only in locked mode. Without the lock, this
                // row holds just the dot, the timer and the waveform.
                if (locked) {
                    LynxIconButton(onClick = onPause) {
                        AnimatedContent(paused, label = "recordPause") {
                            Icon(if (it) LynxIcons.Default.play else LynxIcons.Default.pause, null)
                        }
                    }
                    ChatSendButton("Отправить запись", onSend, enabled = !deleting, onLongClick = onSendLongClick)
                }
            }
            // Locked mode offers delete and review actions, while hold-to-record mode shows
            // gesture hints instead.
            if (locked) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onCancel) { Text("Удалить", color = error) }
                    TextButton(onReview) { Icon(LynxIcons.Default.play, null); Spacer(Modifier.width(4.dp)); Text("Прослушать") }
                }
            } else {
                Row(
                    Modifier.fillMaxWidth().padding(top = 7.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The thresholds are compared against the caller's raw drag offsets, where a
                    // negative dragX means a drag to the left. The delete label also shows while
                    // deleting is true, but the red colour depends only on the drag being past
                    // -65.
                    val swipeLeft = deleting || dragX < -65f
                    Text(
                        if (swipeLeft) "Удалить запись" else "\u2039  Проведите влево для отмены",
                        color = if (dragX < -65f) error else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The closed-lock icon shows once dragY is below -25, meaning an upward drag
                    // of more than 25. This only changes the icon; locking itself is decided by
                    // the caller through the locked flag.
                    Icon(
                        if (dragY < -25f) LynxIcons.Default.lock else LynxIcons.Default.lockOpen,
                        "Вверх — закрепить",
                        Modifier.size(20.dp),
                        tint = primary
                    )
                }
            }
        }
    }
}
