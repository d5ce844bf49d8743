/*
 * While a drag is in progress, maps the pointer's x across the pointer area's width onto
 * 0..duration and stores the result in seek. The event is consumed, and the controller is only
 * moved when the drag ends.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LynxVideoPlayerDragMove(
    private val scope: PointerInputScope,
    private val duration: Int,
    private val seek: MutableFloatState
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, ignored: Offset) {
        change.consume()
        val ratio = change.position.x / scope.size.width.toFloat()
        setSeekValue(seek, (ratio * duration).coerceIn(0f, duration.toFloat()))
    }
}
