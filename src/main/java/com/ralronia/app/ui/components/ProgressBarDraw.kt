/*
 * Draws a video progress bar as three stacked, round-capped lines and a thumb circle, all centred
 * vertically in the canvas. A faint track spans the full width, a brighter line shows the buffered
 * share reported by the controller, and a solid white line with a circle marks playback. While
 * seeking is set, the pending seek value replaces the player position, so the bar follows the
 * drag.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class ProgressBarDraw(
    private val controller: LynxVideoController,
    private val duration: Int,
    private val seeking: MutableState<Boolean>,
    private val seek: MutableFloatState,
    private val position: MutableIntState,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val y = canvas.size.height / 2f
        val x = canvas.size.width
        canvas.drawLine(
            color = Color.White.copy(alpha = 0.22f),
            start = androidx.compose.ui.geometry.Offset(0f, y),
            end = androidx.compose.ui.geometry.Offset(x, y),
            strokeWidth = canvas.run { 3.dp.toPx() },
            cap = StrokeCap.Round,
        )
        // The buffered value is divided by 100, so it is a percentage: 40 on a 300 px wide bar
        // ends the buffered line at 120 px.
        canvas.drawLine(
            color = Color.White.copy(alpha = 0.42f),
            start = androidx.compose.ui.geometry.Offset(0f, y),
            end = androidx.compose.ui.geometry.Offset(
                x * controller.bufferedPercent / 100f,
                y,
            ),
            strokeWidth = canvas.run { 3.dp.toPx() },
            cap = StrokeCap.Round,
        )
        // The seek value and the position use the duration's unit. For example, a position of
        // 30000 with a duration of 120000 gives 0.25, which is 75 px on a 300 px bar. Clamping
        // keeps overshooting values on the bar.
        val fraction = ((if (readSeeking(seeking)) readSeek(seek) else readPosition(position).toFloat()) / duration)
            .coerceIn(0f, 1f)
        val progress = x * fraction
        canvas.drawLine(
            color = Color.White,
            start = androidx.compose.ui.geometry.Offset(0f, y),
            end = androidx.compose.ui.geometry.Offset(progress, y),
            strokeWidth = canvas.run { 3.dp.toPx() },
            cap = StrokeCap.Round,
        )
        // The thumb grows from 3.5 dp to 5 dp while seeking, which marks an active drag.
        canvas.drawCircle(
            color = Color.White,
            radius = canvas.run { (if (readSeeking(seeking)) 5.dp else 3.5.dp).toPx() },
            center = androidx.compose.ui.geometry.Offset(progress, y),
        )
    }
}
