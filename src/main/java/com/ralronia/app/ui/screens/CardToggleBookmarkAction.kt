/*
 * Card callback that passes the bound post's id to the handler that toggles bookmarks.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

internal class CardToggleBookmarkAction(
    private val onToggleBookmark: (Long) -> Unit,
    private val post: PostDto,
) : () -> Unit {
    override fun invoke() = onToggleBookmark(post.id)
}
