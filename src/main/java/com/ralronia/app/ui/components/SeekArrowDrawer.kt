/*
 * Draws a white circular seek arrow: an open arc inset 2dp from the bounds plus a two-stroke
 * arrowhead at the top, mirrored for forward versus backward.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class SeekArrowDrawer(
    private val forward: Boolean
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope): Unit = with(drawScope) {
        val stroke = 1.7f.dp.toPx()
        // Angles run clockwise from 3 o'clock; forward starts at -80 and sweeps 290 clockwise,
        // leaving a 70° gap on the upper left, while backward mirrors it.
        val startAngle = if (forward) -80f else -100f
        val sweepAngle = if (forward) 290f else -290f
        drawScope.drawArc(
            color = Color.White,
            startAngle = startAngle,
            sweepAngle = sweepAngle,
            useCenter = false,
            topLeft = Offset(2.dp.toPx(), 2.dp.toPx()),
            size = Size(drawScope.size.width - 4.dp.toPx(), drawScope.size.height - 4.dp.toPx()),
            style = Stroke(width = stroke, cap = StrokeCap.Round)
        )
        val cx = drawScope.size.width * 0.5f
        // The tip sits at the top centre of the arc's oval.
        val cy = 2.dp.toPx()
        // The sign flips which side the barbs trail toward.
        val direction = if (forward) 1f else -1f
        drawScope.drawLine(
            color = Color.White,
            start = Offset(cx, cy),
            end = Offset(cx - direction * 4.dp.toPx(), cy - 2.dp.toPx()),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
        // This barb ends 3dp back and 4dp below the tip.
        drawScope.drawLine(
            color = Color.White,
            start = Offset(cx, cy),
            end = Offset(cx - direction * 3.dp.toPx(), cy + 4.dp.toPx()),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}
