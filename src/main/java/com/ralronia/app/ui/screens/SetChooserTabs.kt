/*
 * Click handler that writes the key "tabs" into the shared nullable chooser state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetChooserTabs(private val chooser: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        chooser.value = "tabs"
    }
}
