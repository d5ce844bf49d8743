package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Closes the overflow menu and opens the peer's profile.
 */
internal class ChatPeerMediaProfileAction(
    private val onOpenProfile: () -> Unit,
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu is reset first, so it stays closed even if onOpenProfile throws.
        chatPeerMediaSetMenuOpen(menuOpen, false)
        onOpenProfile()
    }
}
