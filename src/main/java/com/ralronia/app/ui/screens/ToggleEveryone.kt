/*
 * Callback that flips the shared everyone flag each time it is called.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class ToggleEveryone(
    private val everyone: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        everyone.value = !everyone.value
    }
}
