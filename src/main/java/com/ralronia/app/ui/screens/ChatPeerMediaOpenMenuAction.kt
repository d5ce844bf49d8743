/*
 * Callback that sets the shared menuOpen state to true through chatPeerMediaSetMenuOpen.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Opens the overflow menu.
 */
internal class ChatPeerMediaOpenMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        chatPeerMediaSetMenuOpen(menuOpen, true)
    }
}
