/*
 * Applies a seek requested as a Float, such as from the accessibility set-progress action, and
 * reports it as handled by always returning true.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class LynxVideoPlayerSeekChange(
    private val controller: LynxVideoController,
    private val duration: Int,
    private val position: MutableIntState,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : (Float) -> Boolean {
    override fun invoke(value: Float): Boolean {
        val next = value.toInt()
        controller.seekTo(next)
        // The Float is truncated, so 1234.9 becomes 1234, and the stored position is clamped to
        // 0..duration.
        writePosition(position, next.coerceIn(0, duration))
        touch(controls, interaction)
        return true
    }
}
