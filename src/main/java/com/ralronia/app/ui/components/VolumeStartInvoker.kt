/*
 * Runs whichever function the state holds at invocation time, so later updates take effect.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.State

private class VolumeStartInvoker(
    private val volumeStart: State<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        volumeStart.value()
    }
}
