/*
 * Turns vertical drag deltas into a shared downward offset, but only while the view is not zoomed.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

private class LynxVideoDragLambda(
    private val zoom: MutableFloatState,
    private val dragY: MutableFloatState
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Zoom up to 1.001 counts as unzoomed; otherwise the change stays unconsumed.
        if (zoom.floatValue <= 1.001f) {
            // The offset is clamped at 0, so upward drags cannot move it negative.
            dragY.floatValue = (dragY.floatValue + dragAmount).coerceAtLeast(0f)
            change.consume()
        }
    }
}
