/*
 * Normalizes username edits by lowercasing them and keeping only letters, digits, underscore and
 * dot, so "John Doe!" becomes "johndoe".
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class UsernameInput(
    private val username: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        username.value = value.lowercase().filter { it.isLetterOrDigit() || it == '_' || it == '.' }
    }
}
