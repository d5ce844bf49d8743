/*
 * Slider callback that writes the chosen value straight into the shared text-size fraction,
 * without any range check.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState

private class TextSizeChange(
    private val textSize: MutableFloatState,
) : (Float) -> Unit {
    override fun invoke(f: Float) {
        textSize.floatValue = f
    }
}
