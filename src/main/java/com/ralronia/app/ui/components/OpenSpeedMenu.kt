/*
 * A click callback that shows the speed menu and keeps the playback controls visible, updating the
 * shared interaction timestamp in the same step.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class OpenSpeedMenu(
    private val speedMenu: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        writeSpeedMenu(speedMenu, true)
        touchControls(controls, interaction)
    }
}

/**
 * Private to this file, so the same-named copies elsewhere in the package don't clash. It always
 * sets both the controls flag and the interaction time together.
 */
private fun touchControls(
    controls: MutableState<Boolean>,
    interaction: MutableLongState,
) {
    controls.value = true
    interaction.longValue = System.currentTimeMillis()
}

private fun writeSpeedMenu(
    speedMenu: MutableState<Boolean>,
    visible: Boolean,
) {
    speedMenu.value = visible
}
