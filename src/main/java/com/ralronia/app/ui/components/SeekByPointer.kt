/*
 * On a tap, seeks whichever playback state.value.key names at that moment to the pointer's x as a
 * fraction of the area's width.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SeekByPointer(
    private val scope: PointerInputScope,
    private val state: State<VoicePlaybackState>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Zero width is skipped. For example, x of 50 on a 200 px area seeks to 0.25.
        if (scope.size.width > 0) {
            VoicePlaybackCoordinator.seek(state.value.key, offset.x / scope.size.width)
        }
    }
}
