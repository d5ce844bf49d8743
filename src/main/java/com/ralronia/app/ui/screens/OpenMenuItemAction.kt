/*
 * Sets the shared menu flag to true, the same effect as OpenMenuAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenMenuItemAction(private val menuOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        menuOpen.value = true
    }
}
