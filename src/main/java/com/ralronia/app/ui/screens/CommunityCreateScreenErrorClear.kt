/*
 * Callback that clears a shared error message by setting its state to null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CommunityCreateScreenErrorClear(
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }
}
