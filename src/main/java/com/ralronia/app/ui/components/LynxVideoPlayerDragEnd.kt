/*
 * Commits a finished seek drag. The float in seek is truncated to an Int, sent to the controller
 * and stored in position, and then the drag state is reset.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class LynxVideoPlayerDragEnd(
    private val controller: LynxVideoController,
    private val seek: MutableFloatState,
    private val position: MutableIntState,
    private val seeking: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : () -> Unit {
    override fun invoke() {
        controller.seekTo(seekValue(seek).toInt())
        writePosition(position, seekValue(seek).toInt())
        // Cleared only after position is written, because the seek semantics read position instead
        // of seek once seeking is false.
        setSeeking(seeking, false)
        touch(controls, interaction)
    }
}
