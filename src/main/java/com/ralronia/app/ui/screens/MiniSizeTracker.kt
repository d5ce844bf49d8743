/*
 * Records the mini view's measured size on each layout callback and re-clamps its position, so a
 * size change cannot leave it past the parent's right or bottom edge.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class MiniSizeTracker(
    private val parentWidthPx: Int,
    private val parentHeightPx: Int,
    private val miniWidthPx: MutableIntState,
    private val miniHeightPx: MutableIntState,
    private val miniX: MutableState<Float>,
    private val miniY: MutableState<Float>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        miniWidthPx.intValue = coords.size.width
        miniHeightPx.intValue = coords.size.height
        // These are the same bounds as in the drag handler: from 0 up to the parent size minus the
        // mini size, and never below 0.
        miniX.value = miniX.value.coerceIn(0f, (parentWidthPx - miniWidthPx.intValue).coerceAtLeast(0).toFloat())
        miniY.value = miniY.value.coerceIn(0f, (parentHeightPx - miniHeightPx.intValue).coerceAtLeast(0).toFloat())
    }
}
