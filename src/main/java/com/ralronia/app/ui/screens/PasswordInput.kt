/*
 * Writes each edit of the password unchanged into shared Compose state, with no filtering.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PasswordInput(
    private val password: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
