/*
 * Click handler that writes the key "round" into the shared nullable chooser state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetChooserRound(private val chooser: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        chooser.value = "round"
    }
}
