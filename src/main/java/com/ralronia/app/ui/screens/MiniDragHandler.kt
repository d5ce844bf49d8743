/*
 * Moves the mini view by each drag delta while keeping it inside the parent.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class MiniDragHandler(
    private val parentWidthPx: Int,
    private val parentHeightPx: Int,
    private val miniWidthPx: MutableIntState,
    private val miniHeightPx: MutableIntState,
    private val miniX: MutableState<Float>,
    private val miniY: MutableState<Float>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consuming the change stops other pointer handlers from also acting on this drag.
        change.consume()
        // The largest offset is the parent size minus the mini size, floored at zero so that a
        // mini larger than the parent stays at 0; for example, parent 1080 and mini 300 give a
        // maxX of 780.
        val maxX = (parentWidthPx - miniWidthPx.intValue).coerceAtLeast(0).toFloat()
        val maxY = (parentHeightPx - miniHeightPx.intValue).coerceAtLeast(0).toFloat()
        miniX.value = (miniX.value + offset.x).coerceIn(0f, maxX)
        miniY.value = (miniY.value + offset.y).coerceIn(0f, maxY)
    }
}
