/*
 * On disposal, reads the callback from the State at that moment and calls it with false.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class CurrentActivityDisposable(
    private val currentActivityDelegate: State<(Boolean) -> Unit>
) : DisposableEffectResult {
    override fun dispose() {
        currentActivityDelegate.value(false)
    }
}
