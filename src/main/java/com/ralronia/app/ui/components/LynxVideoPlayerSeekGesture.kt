/*
 * Wires four callback objects into detectDragGestures, all sharing the same state holders. Start
 * sets seeking and the first seek value, and each move updates only seek. End sends seek to the
 * controller and to position, while cancel only clears seeking and leaves the controller where it
 * was.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.LynxVideoPlayerSeekGesture(
    duration: Int,
    seeking: MutableState<Boolean>,
    seek: MutableFloatState,
    position: MutableIntState,
    controller: LynxVideoController,
    controls: MutableState<Boolean>,
    interaction: MutableLongState
) {
    detectDragGestures(
        onDragStart = LynxVideoPlayerDragStart(this, duration, seeking, seek, controls, interaction),
        onDragEnd = LynxVideoPlayerDragEnd(controller, seek, position, seeking, controls, interaction),
        onDragCancel = LynxVideoPlayerDragCancel(seeking),
        onDrag = LynxVideoPlayerDragMove(this, duration, seek)
    )
}
