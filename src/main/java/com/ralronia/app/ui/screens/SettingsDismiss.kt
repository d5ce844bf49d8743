/*
 * Closes settings by setting the shared flag to false each time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SettingsDismiss(
    private val settings: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        settings.value = false
    }
}
