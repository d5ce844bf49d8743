/*
 * Writes each edit of the repeated password unchanged into its own shared Compose state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PasswordAgainInput(
    private val passwordAgain: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        passwordAgain.value = value
    }
}
