/*
 * Serves as a no-argument callback that only resets the shared menu-open flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the chat menu. */
internal class CloseChatMenuAction(private val chatMenuOpen: MutableState<Boolean>) : (() -> Unit) {
    override fun invoke() {
        chatMenuOpen.value = false
    }
}
