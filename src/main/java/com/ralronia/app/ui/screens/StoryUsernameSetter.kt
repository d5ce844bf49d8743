/*
 * A one-argument callback that writes the given string into shared Compose state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class StoryUsernameSetter(
    private val storyUsernameDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        storyUsernameDelegate.value = it
    }
}
