/*
 * Draws the like icon from post.liked_by_me. When it is true, the filled favorite icon is tinted
 * with the theme's primary colour. Otherwise the outlined favoriteBorder icon uses
 * onSurfaceVariant. The content description stays fixed.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto
import com.ralronia.app.ui.icons.LynxIcons

class PostCardLikeIcon(private val post: PostDto) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(if (post.liked_by_me) LynxIcons.Filled.favorite else LynxIcons.Outlined.favoriteBorder, "Нравится", tint = if (post.liked_by_me) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
