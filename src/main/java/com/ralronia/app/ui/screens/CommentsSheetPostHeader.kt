/*
 * Lazy-list item content that shows the post preview and forwards profile clicks to onProfile; it
 * draws nothing when the post is null.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralronia.app.data.PostDto

internal class CommentsSheetPostHeader(
    private val post: PostDto?,
    private val onProfile: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        post?.let { CommentsPostPreview(it, onProfile) }
    }
}
