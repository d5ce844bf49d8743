/*
 * A click callback for one speed menu entry. It applies its rate to the controller, closes the
 * speed menu, and shows the controls with a refreshed interaction time.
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

internal class SelectSpeed(
    private val controller: LynxVideoController,
    private val rate: Float,
    private val speedMenu: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        // The rate is fixed at construction, so each row of the speed menu gets its own instance.
        controller.changeSpeed(rate)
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
