/*
 * Seeks the token's playback to the pointer's x position as a fraction of the input area's width,
 * and skips a zero width so it never divides by zero.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private class SeekByOffset(
    private val scope: PointerInputScope,
    private val token: String,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (scope.size.width > 0) VoicePlaybackCoordinator.seek(token, offset.x / scope.size.width)
    }
}
