/*
 * Draw callback that paints four rounded signal bars of rising height along the bottom of the
 * canvas. The first `strength` bars get the full tint and the rest a faded copy, so a strength of
 * 0 or less shows all bars faded and 4 or more shows all bars solid.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

internal class CallNetworkQualityBars(
    private val strength: Int,
    private val tint: State<Color>,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        repeat(4) { index ->
            val barHeight = canvas.size.height * (0.25f + (index * 0.25f))
            canvas.drawRoundRect(
                color = if (index < strength) tint.value else tint.value.copy(alpha = 0.22f),
                topLeft = Offset(
                    x = index * canvas.size.width / 4f,
                    y = canvas.size.height - barHeight,
                ),
                size = Size(canvas.size.width / 6f, barHeight),
                cornerRadius = CornerRadius(with(canvas) { 2.dp.toPx() }),
            )
        }
    }
}
