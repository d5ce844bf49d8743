/*
 * Invoking it reports a fixed heart emoji reaction for the captured story's id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

class ReactToStoryAction(private val onReactStory: (Long, String) -> Unit, private val story: StoryDto) : () -> Unit {
    override fun invoke() {
        onReactStory(story.id, "\u2764\ufe0f")
    }
}
