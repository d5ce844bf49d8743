/*
 * Draws a round progress ring. A faint white full circle is the track, and an arc in the primary
 * colour sweeps clockwise from the top in proportion to position over total. Position is read from
 * shared state on every draw.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

private class RoundVideoProgressArc(
    private val primary: Color,
    private val total: Int,
    private val position: MutableIntState
) : (DrawScope) -> Unit {
    override fun invoke(p1: DrawScope) {
        // One 5 dp stroke, converted to pixels with the scope's density, is shared by both arcs.
        val stroke = Stroke(with(p1) { 5.dp.toPx() })
        p1.drawArc(
            color = Color.White.copy(alpha = .22f),
            startAngle = -90f,
            sweepAngle = 360f,
            useCenter = false,
            style = stroke
        )
        // For example, position 30 of 120 sweeps 90 degrees. The fraction is clamped to 0..1, so
        // the arc never exceeds a full ring.
        p1.drawArc(
            color = primary,
            startAngle = -90f,
            sweepAngle = (position.intValue
                .toFloat() / total).coerceIn(0f, 1f) * 360f,
            useCenter = false,
            style = stroke
        )
    }
}
