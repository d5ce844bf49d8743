/*
 * Like action that reports the story's id with a fixed heart emoji reaction.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.StoryDto

internal class ReactEmojiAction(private val onReactStory: (Long, String) -> Unit, private val story: StoryDto) : () -> Unit {
  override fun invoke() {
    onReactStory(story.id, "\u2764\ufe0f")
  }
}
