/*
 * Turns the shared mini-window coordinates into a pixel IntOffset. Each float is rounded to the
 * nearest integer, so 12.5 and -3.4 become 13 and -3.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import kotlin.math.roundToInt

internal class HomeScreenMiniOffset(
    private val miniX: MutableState<Float>,
    private val miniY: MutableState<Float>,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset {
        return IntOffset(
            x = miniX.value.roundToInt(),
            y = miniY.value.roundToInt(),
        )
    }
}
