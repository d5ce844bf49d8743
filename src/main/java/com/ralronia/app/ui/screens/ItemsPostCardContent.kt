/*
 * Renders one row of a lazy post list. It is called with the item scope and an index, looks up
 * that post, and builds a PostCard wired to the screen's handlers. Each card callback holds the
 * post it was given when it was built, so comment, bookmark and media actions act on that row's
 * post.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto

internal class ItemsPostCardContent(
    private val items: List<PostDto>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenComments: (Long) -> Unit,
    private val onToggleBookmark: (Long) -> Unit,
    private val onOpenSearchMedia: (PostDto) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, which the lazy list's item count ensures; otherwise
        // this lookup throws.
        val post = items[index]
        PostCard(
            post = post,
            onLike = CardNoOpAction,
            onComment = CardOpenCommentsAction(onOpenComments, post),
            onAuthorClick = onOpenProfile,
            onBookmark = CardToggleBookmarkAction(onToggleBookmark, post),
            onMediaOpen = CardOpenSearchMediaAction(onOpenSearchMedia, post),
        )
    }
}
