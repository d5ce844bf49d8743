/*
 * Drag handler that moves the local preview by each drag delta and clamps both offsets so the
 * preview stays inside the viewport with an edge margin. The event is consumed before the offsets
 * change.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.IntSize

internal class PreviewDragListener(
    private val previewWidth: Float,
    private val edge: Float,
    private val initialTop: Float,
    private val previewHeight: Float,
    private val localOffsetX: MutableFloatState,
    private val viewport: MutableState<IntSize>,
    private val localOffsetY: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        // X offsets stay at zero or below, so the preview can only slide left of where it starts;
        // e.g. a viewport of 1080, a preview of 300 and an edge of 16 give maxLeft -748.
        val maxLeft = -(viewport.value.width - previewWidth - (edge * 2f)).coerceAtLeast(0f)
        localOffsetX.floatValue = (localOffsetX.floatValue + dragAmount.x).coerceIn(maxLeft, 0f)
        val maxTop = (viewport.value.height - initialTop - previewHeight - edge).coerceAtLeast(0f)
        // The upper bound keeps the top edge px below the viewport top; maxTop keeps the bottom
        // edge px above its bottom.
        localOffsetY.floatValue = (localOffsetY.floatValue + dragAmount.y).coerceIn(-initialTop + edge, maxTop)
    }
}
