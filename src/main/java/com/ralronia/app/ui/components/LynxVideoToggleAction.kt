/*
 * Wraps the shared toggle function as a no-argument callback, passing it the controller plus the
 * started, playing, controls and interaction states it captured.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class LynxVideoToggleAction(
    private val controller: LynxVideoController,
    private val started: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : () -> Unit {
    override fun invoke() {
        toggle(controller, started, playing, controls, interaction)
    }
}
