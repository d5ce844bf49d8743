/*
 * Composable like icon that shows a filled favorite glyph in pink-red when liked, and an outlined
 * white border otherwise.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

private class LikeIconWithLabel(private val liked: Boolean) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    // Unlike StoryLikeIcon, this one gives a content description, chosen between Russian and
    // English text through LynxLocale.tr.
    Icon(if (liked) LynxIcons.Default.favorite else LynxIcons.Outlined.favoriteBorder, LynxLocale.tr("Лайк","Like"), tint = if (liked) Color(0xFFFF5A6F) else Color.White)
  }
}
