/*
 * Opens a chat from a viewed profile. It closes the profile first, selects tab 1, then opens the
 * chat for that username.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class HomeScreenProfileOpenChat(
    private val onCloseViewedProfile: () -> Unit,
    private val onOpenChatByUsername: (String) -> Unit,
    private val selected: MutableIntState
) : (String) -> Unit {
    override fun invoke(username: String) {
        onCloseViewedProfile.invoke()
        setSelectedTab(selected, 1)
        onOpenChatByUsername.invoke(username)
    }
}
