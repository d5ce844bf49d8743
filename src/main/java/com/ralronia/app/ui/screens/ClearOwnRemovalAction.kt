package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the chat menu and clears the own-removal flag. */
internal class ClearOwnRemovalAction(
    private val chatMenuOpen: MutableState<Boolean>,
    private val ownRemoval: MutableState<Boolean>
) : (() -> Unit) {
    /**
     * Both flags end false whatever their previous values were.
     */
    override fun invoke() {
        chatMenuOpen.value = false
        ownRemoval.value = false
    }
}
