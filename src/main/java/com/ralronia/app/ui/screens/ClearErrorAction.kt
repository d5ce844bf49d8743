/*
 * Resets the shared error message to null each time this no-argument callback is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearErrorAction(
    private val errorState: MutableState<String?>,
) : Function0<Unit> {
    override operator fun invoke() {
        errorState.value = null
    }
}
