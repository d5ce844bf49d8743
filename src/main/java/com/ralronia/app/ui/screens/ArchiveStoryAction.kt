/*
 * Click handler for the archive menu item, usable wherever a () -> Unit is expected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.StoryDto

internal class ArchiveMenuAction(
    private val onArchiveStory: (Long) -> Unit,
    private val story: StoryDto,
    private val onDismiss: () -> Unit,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Closes the menu before archiving the story by its id and then calling onDismiss.
        menuOpen.value = false
        onArchiveStory(story.id)
        onDismiss()
    }
}
