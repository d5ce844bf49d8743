/*
 * Draws folder pill content in a layer whose opacity and sideways offset track an animation value.
 */
package com.ralronia.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Fades the content in and slides it by up to 14dp in the folder switch direction.
 */
@Composable
private fun FolderPillBounce(
    folderMotion: Animatable<Float, AnimationVector1D>,
    direction: MutableFloatState,
    content: @Composable () -> Unit,
) {
    Box(
        Modifier.graphicsLayer {
            // Maps motion 0..1 to alpha 0.72..1, so at 0.5 the content is 0.86 opaque.
            alpha = folderMotion.value * 0.28f + 0.72f
            // Shift is 14dp times direction at motion 0, shrinking to zero at 1.
            translationX = (1f - folderMotion.value) * 14.dp.toPx() * direction.floatValue
        },
    ) {
        content()
    }
}
