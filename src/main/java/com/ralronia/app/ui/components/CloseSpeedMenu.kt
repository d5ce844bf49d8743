/*
 * A click callback object that hides the speed menu by setting its shared visibility flag to
 * false.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

private fun writeSpeedMenu(
    speedMenu: MutableState<Boolean>,
    visible: Boolean,
) {
    speedMenu.value = visible
}

internal class CloseSpeedMenu(
    private val speedMenu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeSpeedMenu(speedMenu, false)
    }
}
