/*
 * A click callback that flips looping on the controller, then closes the speed menu and keeps the
 * controls shown with the interaction time refreshed.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private fun writeSpeedMenu(
    speedMenu: MutableState<Boolean>,
    visible: Boolean,
) {
    speedMenu.value = visible
}

internal class ToggleLoop(
    private val controller: LynxVideoController,
    private val speedMenu: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        // Reads the current looping flag and writes its negation, so repeated clicks alternate
        // between on and off.
        controller.changeLoop(!controller.looping)
        writeSpeedMenu(speedMenu, false)
        touchControls(controls, interaction)
    }
}

private fun touchControls(
    controls: MutableState<Boolean>,
    interaction: MutableLongState,
) {
    controls.value = true
    interaction.longValue = System.currentTimeMillis()
}
