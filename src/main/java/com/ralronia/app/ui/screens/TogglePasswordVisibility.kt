/*
 * Callback that inverts the shared show-password flag, so repeated calls alternate between shown
 * and hidden.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(private val showPassword: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
