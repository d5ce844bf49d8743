/*
 * Closes the new-message panel before calling the clear-search callback, so that callback sees the
 * panel already closed.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearSearchAndCloseNewMessage(
    private val onClearSearch: () -> Unit,
    private val newMessageOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        newMessageOpen.value = false
        onClearSearch()
    }
}
