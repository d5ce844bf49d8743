/*
 * Click handler that closes the menu and requests the opposite of the current notification setting
 * for the group's username.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NotificationsMenuAction(
    private val onToggleNotifications: (String, Boolean) -> Unit,
    private val group: StoryGroup,
    private val notifyEnabled: Boolean,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        // With notifyEnabled true, this sends the username with false.
        onToggleNotifications(group.username, !notifyEnabled)
    }
}
