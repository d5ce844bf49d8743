/*
 * Draw block that overlays a rule-of-thirds grid of two vertical and two horizontal white lines at
 * 35% opacity.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object StoryCameraThirdsGrid : (DrawScope) -> Unit {

    override fun invoke(scope: DrawScope) {
        repeat(2) { index ->
            val fraction = (index + 1) / 3f
            scope.drawLine(
                color = Color.White.copy(alpha = 0.35f),
                start = Offset(scope.size.width * fraction, 0f),
                end = Offset(scope.size.width * fraction, scope.size.height),
            )
            scope.drawLine(
                color = Color.White.copy(alpha = 0.35f),
                start = Offset(0f, scope.size.height * fraction),
                end = Offset(scope.size.width, scope.size.height * fraction),
            )
        }
    }
}
