/*
 * Unhides an author in the stored story prefs, reloads the hidden-author set into UI state, then
 * passes the username to the callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryUiPrefs

private fun ToggleStoryHidden(
    storyPrefs: StoryUiPrefs,
    username: String,
    onToggleStoryHidden: (String) -> Unit,
    hiddenStoryAuthors: MutableState<Set<String>>,
)  {
    storyPrefs.setHidden(username, false)
    hiddenStoryAuthors.value = storyPrefs.hiddenAuthors()
    onToggleStoryHidden(username)
}
