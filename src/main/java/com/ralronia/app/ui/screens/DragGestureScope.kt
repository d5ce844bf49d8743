/*
 * Installs DragOffsetHandler as the onDrag callback of detectDragGestures. The handler then
 * divides each vertical pixel delta by h and clamps the result into y.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

private class DragGestureScope(
    private val h: Int,
    private val y: MutableFloatState,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // The handler is created once per invocation, so it keeps the h value that the pointer
        // scope was started with.
        scope.detectDragGestures(
            onDrag = DragOffsetHandler(h, y)
        )
    }
}
