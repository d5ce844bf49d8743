/*
 * Shows an image through Coil's AsyncImage, with two pointer handlers that write the same scale
 * and offset state and a graphicsLayer that applies that state when drawing. One handler reacts to
 * pinches and to drags while zoomed. The other switches zoom on a double tap. Because both state
 * values are remembered with the model as key, loading a different model starts over at 1x with no
 * offset.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * A Coil image that zooms with a pinch (1x..maxScale), pans while zoomed and toggles 1x/2.5x on a
 * double tap. A new model resets the zoom.
 */
@Composable
fun ZoomableAsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    maxScale: Float = 4f,
) {
    // Keyed on model, so a new image gets a fresh scale of 1 and, on the next line, a zero offset.
    var scale by remember(model) { mutableFloatStateOf(1f) }
    var offset by remember(model) { mutableStateOf(Offset.Zero) }
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        contentScale = contentScale,
        modifier = modifier
            .pointerInput(model, maxScale) {
                // A single finger at 1x is left to the parent (pager, swipe), so only a pinch or a
                // drag while zoomed is taken here.
                awaitEachGesture {
                    // requireUnconsumed = false lets the gesture start even when something else
                    // has already consumed the first down event.
                    awaitFirstDown(requireUnconsumed = false)
                    do {
                        val event = awaitPointerEvent()
                        // Two or more pressed pointers, or any drag while zoomed, are handled
                        // here. A one-finger move at 1x is left unconsumed for the parent.
                        if (event.changes.count { it.pressed } > 1 || scale > 1f) {
                            // The frame's zoom factor is multiplied into the scale and then
                            // clamped. For example, a scale of 2 and a pinch factor of 3 give 6,
                            // which is clamped to maxScale 4.
                            scale = (scale * event.calculateZoom()).coerceIn(1f, maxScale)
                            // Reaching 1x also clears the pan, so a fully zoomed-out image is
                            // always centred.
                            offset = if (scale == 1f) Offset.Zero else offset + event.calculatePan()
                            // Only changes that moved are consumed, which stops a parent pager or
                            // scroller from also acting on this gesture.
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }
                    } while (event.changes.any { it.pressed })
                }
            }
            .pointerInput(model, maxScale) {
                // Double tap zooms out to 1x from any zoom. From 1x it goes to 2.5x, or to
                // maxScale if that is smaller, so maxScale 2 gives 2. Both cases recentre the
                // image.
                detectTapGestures(onDoubleTap = {
                    scale = if (scale > 1f) 1f else 2.5f.coerceAtMost(maxScale)
                    offset = Offset.Zero
                })
            }
            .graphicsLayer {
                // graphicsLayer scales around the layer centre by default, and the pan is added
                // afterwards as a translation in pixels.
                scaleX = scale
                scaleY = scale
                translationX = offset.x
                translationY = offset.y
            },
    )
}
