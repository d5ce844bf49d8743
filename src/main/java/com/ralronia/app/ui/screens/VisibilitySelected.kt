/*
 * Stores the chosen visibility string in the shared state exactly as given, without checking it.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class VisibilitySelected(
    private val visibility: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        visibility.value = value
    }
}
