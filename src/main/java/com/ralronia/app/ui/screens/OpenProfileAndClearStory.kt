/*
 * Opens a user's profile after clearing the shared story username, so the story state is already
 * null when the profile callback runs.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenProfileAndClearStory(
    private val onOpenProfile: (String) -> Unit,
    private val storyUsername: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(username: String) {
        storyUsername.value = null
        onOpenProfile(username)
    }
}
