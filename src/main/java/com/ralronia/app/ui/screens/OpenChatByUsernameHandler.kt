/*
 * Opens a chat by username by closing the new-message panel, setting the selected index to 1, and
 * then handing the username to the open callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenChatByUsernameHandler(
    private val onOpenChatByUsername: (String) -> Unit,
    private val newMessageOpen: MutableState<Boolean>,
    private val selected: MutableIntState,
) : (String) -> Unit {
    override fun invoke(username: String) {
        newMessageOpen.value = false
        selected.intValue = 1
        onOpenChatByUsername(username)
    }
}
