/*
 * Turns a tap's horizontal offset into a playback position. The tap's fraction of the area width
 * is scaled by the duration and sent to the controller. The result is also mirrored into the
 * shared position state, and the controls are shown with a fresh interaction time. Small read and
 * write helpers for the shared states live here too.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class SeekTapHandler(
    private val scope: PointerInputScope,
    private val duration: Int,
    private val controller: LynxVideoController,
    private val position: MutableIntState,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // A tap at x=150 on a 300 px wide area with a duration of 60000 targets 30000. toInt
        // truncates, and coerceIn keeps taps past either edge within 0..duration.
        val target = (offset.x / scope.size.width * duration)
            .toInt()
            .coerceIn(0, duration)
        controller.seekTo(target)
        // Writing the target into the shared position right away means readers such as the
        // progress bar show it at once.
        writePosition(position, target)
        touchControls(controls, interaction)
    }
}

/**
 * Plain accessors that let other files read the shared states without touching their value
 * properties directly.
 */
internal fun readSeeking(seeking: MutableState<Boolean>): Boolean = seeking.value

internal fun readSeek(seek: MutableFloatState): Float = seek.floatValue

internal fun readPosition(position: MutableIntState): Int = position.intValue

private fun touchControls(
    controls: MutableState<Boolean>,
    interaction: MutableLongState,
) {
    controls.value = true
    interaction.longValue = System.currentTimeMillis()
}

internal fun writePosition(
    position: MutableIntState,
    value: Int,
) {
    position.intValue = value
}
