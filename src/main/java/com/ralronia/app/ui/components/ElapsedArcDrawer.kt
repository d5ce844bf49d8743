/*
 * Draws an elapsed-time ring as a DrawScope lambda, reading the shared int state afresh on every
 * draw call.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class ElapsedArcDrawer(
    private val elapsed: MutableIntState
) : (DrawScope) -> Unit {
    /**
     * Elapsed is clamped at 60000 before scaling, so 30000 gives a 180° sweep and anything from
     * 60000 up gives a full 360° circle; the 3 dp stroke width is converted with the canvas
     * density.
     */
    override fun invoke(canvas: DrawScope) {
        // Progress ring over the 60 s recording limit, starting at the top
        canvas.drawArc(
            color = Color.White,
            startAngle = -90f,
            sweepAngle = elapsed.intValue.coerceAtMost(60000) * 360f / 60000f,
            useCenter = false,
            style = Stroke(width = with(canvas) { 3.dp.toPx() }, cap = StrokeCap.Round)
        )
    }
}
