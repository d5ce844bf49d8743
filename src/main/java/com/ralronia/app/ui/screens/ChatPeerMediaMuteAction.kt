package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Closes the overflow menu and toggles muting of the chat.
 */
internal class ChatPeerMediaMuteAction(
    private val onToggleMute: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Closing before onToggleMute keeps the menu shut even if the toggle throws.
        chatPeerMediaSetMenuOpen(menuOpen, false)
        onToggleMute()
    }
}
