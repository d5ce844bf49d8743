/*
 * Applies an opening animation and a Y-axis flip to a graphics layer, reading both Animatable
 * values again on each invocation.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class AnimatedRoundVideoTransform(
    private val openProgress: Animatable<Float, AnimationVector1D>,
    private val width: Dp,
    private val height: Dp,
    private val flipAngle: Animatable<Float, AnimationVector1D>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) = with(scope) {
        val fraction = openProgress.value
        scaleX = fraction
        scaleY = fraction
        alpha = fraction
        // At fraction 0 the layer is fully transparent, has zero scale and is offset by half its
        // width less 42dp; at fraction 1 the offset is zero.
        translationX = (1f - fraction) * (width.toPx() / 2f - 42.dp.toPx())
        translationY = (1f - fraction) * (height.toPx() / 2f - 30.dp.toPx())
        rotationY = flipAngle.value
        cameraDistance = 12f * density
    }
}
