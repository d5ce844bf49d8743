/*
 * Composable send button for story replies that appears only when the reply text has
 * non-whitespace content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto
import com.ralronia.app.ui.components.LynxIconButton

internal class ReplyBar(private val replyText: MutableState<String>, private val onReplyStory: (Long, String, String) -> Unit, private val story: StoryDto, private val group: StoryGroup) {
  @Composable
  operator fun invoke() {
    // Reading replyText here makes the bar recompose as the user types. Hiding the button for
    // blank text matches the blank check inside ReplySend.
    if (replyText.value.isNotBlank()) {
      LynxIconButton(
              ReplySend(onReplyStory, story, group, replyText),
              icon = `ComposableSingletons$StoryExperienceKt`.lambda_22
      )
    }
  }
}
