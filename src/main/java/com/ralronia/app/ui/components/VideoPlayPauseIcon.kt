/*
 * Draws a white play/pause glyph on a Canvas, crossfading between a triangle and two rounded bars
 * as an animated value moves between 0 and 1. All geometry is given as fractions of the canvas
 * width and height, so the icon scales to whatever size the modifier provides.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun VideoPlayPauseIcon(
    playing: Boolean,
    modifier: Modifier = Modifier,
    description: String? = null
) {
    // Targets 1 while playing, so the pause bars show during playback and the triangle shows when
    // stopped; halfway through, at 0.5, both shapes draw at half alpha.
    val morph by animateFloatAsState(
        targetValue = if (playing) 1f else 0f,
        animationSpec = LynxMotion.spec(180, MotionArea.Screens),
        label = "playPauseMorph"
    )
    Canvas(
        modifier = modifier.semantics(mergeDescendants = false) {
            // A description is set only when one is passed; with null, the node gets no content
            // description.
            description?.let { contentDescription = it }
        }
    ) {
        val w = size.width
        val h = size.height
        // Play triangle fades out while the two pause bars fade in
        val play = Path().apply {
            // The triangle spans 0.25 to 0.83 of the width, with its tip at mid-height.
            moveTo(w * 0.25f, h * 0.14f)
            lineTo(w * 0.83f, h * 0.50f)
            lineTo(w * 0.25f, h * 0.86f)
            close()
        }
        drawPath(path = play, color = Color.White.copy(alpha = 1f - morph))
        // The left bar covers 0.23 to 0.42 of the width and the right bar covers 0.58 to 0.77, so
        // they mirror each other about the center.
        drawRoundRect(
            color = Color.White.copy(alpha = morph),
            topLeft = Offset(w * 0.23f, h * 0.17f),
            size = Size(w * 0.19f, h * 0.66f),
            cornerRadius = CornerRadius(w * 0.06f)
        )
        drawRoundRect(
            color = Color.White.copy(alpha = morph),
            topLeft = Offset(w * 0.58f, h * 0.17f),
            size = Size(w * 0.19f, h * 0.66f),
            cornerRadius = CornerRadius(w * 0.06f)
        )
    }
}
