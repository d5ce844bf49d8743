/*
 * Runs the call-settings load callback first, then sets the shared settingsOpen flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenCallSettings(
    private val onLoadCallSettings: () -> Unit,
    private val settingsOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onLoadCallSettings()
        settingsOpen.value = true
    }
}
