/*
 * Wires drag gestures for the floating mini view. Each drag step goes to MiniDragHandler, which
 * moves the view and clamps it within the parent. The end of each gesture goes to SnapMiniToEdge,
 * which may hide the view and animates it to a side. Both handlers read and write the same
 * position and size states, so the size states must already hold the measured mini size for the
 * clamping to be right.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

internal suspend fun PointerInputScope.detectMiniDrag(
    parentWidthPx: Int,
    parentHeightPx: Int,
    density: Density,
    miniEdgePx: Float,
    miniScope: CoroutineScope,
    miniWidthPx: MutableIntState,
    miniY: MutableState<Float>,
    miniHeightPx: MutableIntState,
    miniHidden: MutableState<Boolean>,
    miniX: MutableState<Float>,
) {
    // Suspends while the pointer input is active and handles one drag gesture after another.
    detectDragGestures(
        onDragEnd = SnapMiniToEdge(
            parentWidthPx = parentWidthPx,
            parentHeightPx = parentHeightPx,
            density = density,
            miniEdgePx = miniEdgePx,
            miniScope = miniScope,
            miniWidthPx = miniWidthPx,
            miniY = miniY,
            miniHeightPx = miniHeightPx,
            miniHidden = miniHidden,
            miniX = miniX,
        ),
        onDrag = MiniDragHandler(
            parentWidthPx = parentWidthPx,
            parentHeightPx = parentHeightPx,
            miniWidthPx = miniWidthPx,
            miniHeightPx = miniHeightPx,
            miniX = miniX,
            miniY = miniY,
        ),
    )
}
