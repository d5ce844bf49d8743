/*
 * Moves the shared alignment code one step along the cycle 0, 1, 2 and back to 0.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class CycleAlignment(
    private val alignment: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The modulo keeps the value within the three codes that AlignmentIcon and the composer
        // map.
        alignment.value = (alignment.value + 1) % 3
    }
}
