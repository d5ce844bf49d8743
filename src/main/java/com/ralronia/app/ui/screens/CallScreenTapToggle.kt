/*
 * Tap handler that flips the visibility of the call controls, ignoring taps while pipLike is true;
 * it does not use the tap position.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class CallScreenTapToggle(
    private val pipLike: Boolean,
    private val controlsVisible: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!pipLike) controlsVisible.value = !controlsVisible.value
    }
}
