/*
 * Click handler that closes the menu, hides the story group's author by username, and then calls
 * onDismiss.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAuthorMenuAction(
    private val onHideAuthor: (String) -> Unit,
    private val group: StoryGroup,
    private val onDismiss: () -> Unit,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        onHideAuthor(group.username)
        onDismiss()
    }
}
