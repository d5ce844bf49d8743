/*
 * A click callback that opens the more menu and, in the same call, shows the playback controls and
 * records the interaction time.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private fun writeMoreMenu(
    moreMenu: MutableState<Boolean>,
    visible: Boolean,
) {
    moreMenu.value = visible
}

internal class OpenMoreMenu(
    private val moreMenu: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : () -> Unit {
    override fun invoke() {
        writeMoreMenu(moreMenu, true)
        touchControls(controls, interaction)
    }
}

/**
 * Private to this file, so the same-named copies in other files of the package don't clash. It
 * flags the controls visible and stores the current wall-clock milliseconds as the latest
 * interaction.
 */
private fun touchControls(
    controls: MutableState<Boolean>,
    interaction: MutableLongState,
) {
    controls.value = true
    interaction.longValue = System.currentTimeMillis()
}
