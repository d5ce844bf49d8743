package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the chat menu and asks to clear the history: own removal false, not the whole chat (true). */
internal class ClearOwnRemovalAction(
    private val chatMenuOpen: MutableState<Boolean>,
    private val ownRemoval: MutableState<Boolean?>
) : (() -> Unit) {
    /**
     * Both end false whatever their previous values were.
     */
    override fun invoke() {
        chatMenuOpen.value = false
        ownRemoval.value = false
    }
}
