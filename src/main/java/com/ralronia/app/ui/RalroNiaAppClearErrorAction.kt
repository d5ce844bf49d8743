/*
 * Callback that clears the error dialog state by setting its held string back to null.
 */
package com.ralronia.app.ui

import androidx.compose.runtime.MutableState

private class RalroNiaAppClearErrorAction(
    private val errorDialog: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        errorDialog.value = null
    }
}
