/*
 * Draws the like heart for a media item: a filled heart in the primary color when liked_by_me is
 * true, otherwise an outlined heart in onSurfaceVariant.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.icons.LynxIcons

@Composable
internal fun LikeIcon(media: MediaUploadResponse) {
    Icon(
        imageVector = if (media.liked_by_me) {
            LynxIcons.Filled.favorite
        } else {
            LynxIcons.Outlined.favoriteBorder
        },
        contentDescription = "Нравится",
        tint = if (media.liked_by_me) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}
