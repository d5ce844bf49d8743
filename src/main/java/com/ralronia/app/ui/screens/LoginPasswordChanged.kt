/*
 * Callback that stores each new password string into shared state, replacing the old one.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginPasswordChanged(private val password: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
