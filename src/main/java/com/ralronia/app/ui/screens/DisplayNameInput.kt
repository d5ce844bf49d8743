/*
 * Handler that writes each edit of the display name unchanged into shared Compose state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DisplayNameInput(
    private val displayName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        displayName.value = value
    }
}
