/*
 * Closes the linked story first, then opens the given user's profile.
 */
package com.ralronia.app.ui.screens

internal class OpenProfileAndClose(
    private val onCloseLinkedStory: () -> Unit,
    private val onOpenProfile: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(username: String) {
        onCloseLinkedStory()
        onOpenProfile(username)
    }
}
