/*
 * Callable that clears a shared error message by setting it to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearError(
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }

}
