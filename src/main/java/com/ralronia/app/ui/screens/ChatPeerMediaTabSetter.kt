package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Switches the selected tab of the peer media screen.
 */
internal class ChatPeerMediaTabSetter(
    private val tab: MutableState<String>,
) : Function1<String, Unit> {
    /**
     * The tab value is stored as is, without checks.
     */
    override fun invoke(it: String) {
        tab.value = it
    }
}
