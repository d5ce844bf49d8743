/*
 * Closes the menu and selects the first story's id; an empty story list sets the selection to
 * null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class ProfileStoriesAvatarOpenStory(
    val menu: MutableState<Boolean>,
    val stories: MutableState<List<StoryDto>>,
    val story: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        story.value = stories.value.firstOrNull()?.id
    }
}
