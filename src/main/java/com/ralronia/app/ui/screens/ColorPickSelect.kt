/*
 * A click handler that stores a fixed colour into the shared colour state and then closes the
 * palette.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ColorPickSelect(
    private val c: Long,
    private val color: MutableIntState,
    private val palette: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // toInt keeps the low 32 bits, so an ARGB literal such as 0xFF000000 fits the int state.
        color.value = c.toInt(); palette.value = false
    }
}
