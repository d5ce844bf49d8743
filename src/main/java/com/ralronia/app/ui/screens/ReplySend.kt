/*
 * Sends a trimmed story reply to the group's username and then clears the input.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class ReplySend(private val onReplyStory: (Long, String, String) -> Unit, private val story: StoryDto, private val group: StoryGroup, private val replyText: MutableState<String>) : () -> Unit {
  override fun invoke() {
    val message = replyText.value.trim()
    if (message.isNotBlank()) {
      onReplyStory(story.id, group.username, message)
      // The field is cleared only after the callback returns. Input such as "   " trims to blank,
      // so nothing is sent and the text is kept.
      replyText.value = ""
    }
  }
}
