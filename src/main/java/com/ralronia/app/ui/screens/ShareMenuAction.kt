/*
 * Click handler that closes the menu and sets shareOpen, swapping the menu for the share state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ShareMenuAction(
    private val menuOpen: MutableState<Boolean>,
    private val shareOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        shareOpen.value = true
    }
}
