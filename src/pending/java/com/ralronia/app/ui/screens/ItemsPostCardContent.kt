package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.ralronia.app.data.PostDto

/**
 * Draws one post card per list index. Each call builds fresh actions that capture that index's
 * post.
 */
private class ItemsPostCardContent(
    private val items: List<PostDto>,
    private val onOpenProfile: (Long) -> Unit,
    private val onOpenComments: (Long) -> Unit,
    private val onToggleBookmark: (Long) -> Unit,
    private val onOpenSearchMedia: (PostDto) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * The index must lie within items. Likes do nothing here.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val post = items[index]
        PostCard(
            post = post,
            onLike = CardNoOpAction,
            onOpenComments = CardOpenCommentsAction(onOpenComments, post),
            onOpenProfile = onOpenProfile,
            onBookmark = CardToggleBookmarkAction(onToggleBookmark, post),
            onOpenSearchMedia = CardOpenSearchMediaAction(onOpenSearchMedia, post),
        )
    }
}
