/*
 * Wraps toggle as a plain () -> Unit by holding the controller and the four state holders it
 * needs, passing them unchanged on every call.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal class LynxVideoPlayerToggle(
    private val controller: LynxVideoController,
    private val started: MutableState<Boolean>,
    private val playing: MutableState<Boolean>,
    private val controls: MutableState<Boolean>,
    private val interaction: MutableLongState
) : () -> Unit {
    override fun invoke() = toggle(controller, started, playing, controls, interaction)
}
