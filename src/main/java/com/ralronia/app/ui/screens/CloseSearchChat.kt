/*
 * Closes the search chat by setting its shared open flag to false whenever invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class CloseSearchChat(
    private val searchChatOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        searchChatOpen.value = false
    }
}
