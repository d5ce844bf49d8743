/*
 * Begins a seek drag. It marks seeking as true, places seek at the point under the first touch,
 * and calls touch with the controls and interaction states.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LynxVideoPlayerDragStart(
    private val scope: PointerInputScope,
    private val duration: Int,
    private val seeking: MutableState<Boolean>,
    private val seek: MutableFloatState,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : (Offset) -> Unit {
    override fun invoke(start: Offset) {
        setSeeking(seeking, true)
        // Example: x of 100 on a 400 px wide area with a duration of 60000 gives 15000, and an x
        // beyond either edge clamps to 0 or 60000.
        val ratio = start.x / scope.size.width.toFloat()
        setSeekValue(seek, (ratio * duration).coerceIn(0f, duration.toFloat()))
        touch(controls, interaction)
    }
}
