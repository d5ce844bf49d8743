/*
 * Composable 52dp like button for a story: a click sends the heart reaction, and the icon reflects
 * the liked flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.StoryDto
import com.ralronia.app.ui.components.LynxIconButton

internal class StoryLikeButton(private val onReactStory: (Long, String) -> Unit, private val story: StoryDto, private val liked: Boolean) {
  @Composable
  operator fun invoke() {
    LynxIconButton(
            ReactEmojiAction(onReactStory, story),
            Modifier.size(52.dp),
            icon = { StoryLikeIcon(liked)() }
    )
  }
}
