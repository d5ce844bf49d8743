/*
 * Reads the state's lambda on each call, so later replacements take effect.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.State

private class VolumeCallback(
    private val volumeActionState: State<() -> Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean = volumeActionState.value()
}
