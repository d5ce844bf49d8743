/*
 * Composable like glyph: a filled pink-red favorite when liked, an outlined white one otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.ui.icons.LynxIcons

internal class StoryLikeIcon(private val liked: Boolean) {
  @Composable
  operator fun invoke() {
    // The icon passes null, so it carries no content description of its own.
    Icon(if (liked) LynxIcons.Default.favorite else LynxIcons.Outlined.favoriteBorder, null, tint = if (liked) Color(0xFFFF5A6F) else Color.White)
  }
}
