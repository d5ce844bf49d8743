/*
 * Callback that sets the shared menuOpen state to false through chatPeerMediaSetMenuOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Closes the overflow menu.
 */
internal class ChatPeerMediaCloseMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        chatPeerMediaSetMenuOpen(menuOpen = menuOpen, value = false)
    }
}
