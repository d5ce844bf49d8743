/*
 * Runs when a drag on the mini view ends. It marks the view hidden if it was released near the
 * bottom, then launches a spring animation that moves it to the nearer side edge.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SnapMiniToEdge(
    private val parentWidthPx: Int,
    private val parentHeightPx: Int,
    private val density: Density,
    private val miniEdgePx: Float,
    private val miniScope: CoroutineScope,
    private val miniWidthPx: MutableIntState,
    private val miniY: MutableState<Float>,
    private val miniHeightPx: MutableIntState,
    private val miniHidden: MutableState<Boolean>,
    private val miniX: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        val maxX = (parentWidthPx - miniWidthPx.intValue).coerceAtLeast(0).toFloat()
        // The hide zone is 32dp converted to pixels with the current density, so it is the same
        // physical distance on any screen.
        val hideZone = with(density) { 32.dp.toPx() }
        // Hide the mini view once it is released within the hide zone above the bottom edge.
        if (miniY.value > parentHeightPx - miniHeightPx.intValue - hideZone) miniHidden.value = true
        // A view left of the midpoint snaps to miniEdgePx from the left edge, and otherwise to
        // miniEdgePx from the right edge; for example, maxX 780 and x 500 give a target of 780
        // minus miniEdgePx.
        val target = if (miniX.value < maxX / 2f) miniEdgePx else (maxX - miniEdgePx).coerceAtLeast(0f)
        // The animation is launched in miniScope because the drag-end callback cannot suspend.
        miniScope.launch {
            animateMiniX(target, miniX)
        }
    }
}
