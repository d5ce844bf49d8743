/*
 * Click handler that swaps the open menu for the edit state by clearing menuOpen and setting
 * editOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class OpenEditAction(
    private val menuOpen: MutableState<Boolean>,
    private val editOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        editOpen.value = true
    }
}
