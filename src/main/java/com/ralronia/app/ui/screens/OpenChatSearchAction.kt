/*
 * A callback that swaps the chat menu for in-chat search: the menu closes before the search flag
 * is set.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenChatSearchAction(
    private val chatMenuOpen: MutableState<Boolean>,
    private val searchChatOpen: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        chatMenuOpen.value = false
        searchChatOpen.value = true
    }
}
