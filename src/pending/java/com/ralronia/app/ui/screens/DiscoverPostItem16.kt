/*
 * Renders the post at a lazy-list index as a PostCard, wiring comment, bookmark and media taps to
 * callbacks keyed by the post id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto

class DiscoverPostItem16(
    private val items: List<Any?>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenComments: (String) -> Unit,
    private val onToggleBookmark: (String) -> Unit,
    private val onOpenSearchMedia: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast fails with ClassCastException unless the item at this index is a PostDto.
        val post = items[index] as PostDto
        PostCard(
            post = post,
            onClick = {},
            onComment = { onOpenComments(post.id) },
            onProfile = onOpenProfile,
            onBookmark = { onToggleBookmark(post.id) },
            onImageClick = { onOpenSearchMedia(post.id) }
        )
    }
}
