/*
 * Turns a drag that starts inside the circular part of a pointer input area into seeking. The
 * finger's angle around the centre, measured clockwise from the top, picks a position between 0
 * and total. That position is written to the shared state and passed to the controller's seekTo.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ralronia.app.ui.components.LynxVideoController
import kotlin.math.PI
import kotlin.math.atan2

private suspend fun PointerInputScope.roundVideoDrag(
    total: Int,
    controller: LynxVideoController,
    position: MutableIntState
) {
    // Set once per gesture at drag start. Only drags that begin inside the inscribed circle scrub,
    // and that circle's radius is half the smaller side.
    var scrubbing = false
    detectDragGestures(
        onDragStart = { start ->
            scrubbing = ((start - androidx.compose.ui.geometry.Offset(
                size.width / 2f,
                size.height / 2f
            )).getDistance() <= minOf(size.width, size.height) / 2f)
        },
        onDrag = { change, _ ->
            if (scrubbing) {
                change.consume()
                // Angle around the centre as a 0..1 fraction, starting at the top
                val turn = (atan2(
                    change.position.y - size.height / 2f,
                    change.position.x - size.width / 2f
                ) + (PI / 2 + PI * 2)) % (PI * 2) / (PI * 2)
                // For example, with total 200, a finger straight right of centre gives a turn of
                // 0.25 and position 50, and one straight below gives 100.
                position.intValue = (total * turn).toInt()
                controller.seekTo(position.intValue)
            }
        }
    )
}
