/*
 * Shows the filled bookmark icon when post.saved_by_me is true, otherwise bookmarkBorder. No tint
 * is passed here, so Icon's default tint applies.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto
import com.ralronia.app.ui.icons.LynxIcons

class PostCardSaveIcon(private val post: PostDto) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(if (post.saved_by_me) LynxIcons.Filled.bookmark else LynxIcons.Outlined.bookmarkBorder, "Сохранить")
    }
}
