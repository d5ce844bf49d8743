/*
 * Callback that reads the current identifier and password when invoked and passes both to onLogin.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginSubmitAction(private val onLogin: (String, String) -> Unit, private val identifier: MutableState<String>, private val password: MutableState<String>) : () -> Unit {
    override fun invoke() {
        onLogin(identifier.value, password.value)
    }
}
