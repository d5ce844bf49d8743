/*
 * Sets a starting position for the minimized call window once per call id and writes it into
 * shared Compose state. The small helpers only read or write state values. The effect reruns when
 * the call id or layout inputs change. Recording the placed call id in miniPositionCallId means
 * those reruns leave the position alone for the same call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

private fun readMiniPositionCallId(state: MutableState<Long?>) = state.value

private fun writeMiniPositionCallId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun writeMiniX(miniX: MutableState<Float>, value: Float) {
  miniX.value = value
}

private fun writeMiniY(miniY: MutableState<Float>, value: Float) {
  miniY.value = value
}

private fun readMiniWidthPx(state: MutableIntState) = state.intValue

private fun readCallMinimized(state: MutableState<Boolean>) = state.value

// Places the minimized call window at the top-right edge once per call.
@Suppress("MatchingDeclarationName")
@Composable
internal fun homeScreenMiniPosition(
    callIdForMini: Long?,
    parentWidthPx: Int,
    density: Density,
    miniEdgePx: Float,
    miniTopPx: Float,
    callMinimized: MutableState<Boolean>,
    miniPositionCallId: MutableState<Long?>,
    miniWidthPx: MutableIntState,
    miniX: MutableState<Float>,
    miniY: MutableState<Float>
) {
  LaunchedEffect(
      callIdForMini,
      parentWidthPx,
      density,
      miniEdgePx,
      miniTopPx,
  ) {
    // callMinimized is read here but is not an effect key, so toggling it alone does not rerun
    // this block.
    if (readCallMinimized(callMinimized) && callIdForMini != null) {
      // Keeps an existing position for the same call when only width, density or offsets change.
      if (readMiniPositionCallId(miniPositionCallId) != callIdForMini) {
        writeMiniPositionCallId(miniPositionCallId, callIdForMini)
        // Falls back to 220dp in pixels while the measured width is still 0.
        val miniWidth = if (readMiniWidthPx(miniWidthPx) > 0) readMiniWidthPx(miniWidthPx) else with(density) { 220.dp.roundToPx() }
        // Right-aligned with an edge gap and clamped at 0. Parent 1080, width 600 and edge 32 give
        // x 448. Parent 500 gives 0 - 32, clamped to 0.
        writeMiniX(miniX, ((parentWidthPx - miniWidth).coerceAtLeast(0) - miniEdgePx).coerceAtLeast(0f))
        writeMiniY(miniY, miniTopPx)
      }
    }
  }
}
