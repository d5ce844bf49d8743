/*
 * Drag handler that seeks the token's playback to the pointer's current x fraction of the area's
 * width on every movement.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

private class SeekOnDrag(
    private val scope: PointerInputScope,
    private val token: String,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Float,
    ) {
        // Consuming the change marks it as handled. dragAmount goes unused because the absolute
        // position sets the seek.
        change.consume()
        if (scope.size.width > 0) VoicePlaybackCoordinator.seek(token, change.position.x / scope.size.width)
    }
}
