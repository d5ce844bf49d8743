/*
 * Callback that writes each typed identifier into shared state, replacing the previous value.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LoginIdentifierChanged(private val identifier: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        identifier.value = value
    }
}
