package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import kotlin.ranges.coerceIn

internal class DragOffsetHandler(
    private val h: Int,
    private val y: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    /**
     * Example: with h = 1000, a 50 px drag moves y by 0.05.
     */
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Consuming the change keeps other gesture handlers from also acting on this drag.
        change.consume()
        // offset is in pixels — normalise by the height so y stays a fraction of it.
        y.floatValue = (y.floatValue + offset.y / h).coerceIn(0.08f, 0.92f)
    }
}
