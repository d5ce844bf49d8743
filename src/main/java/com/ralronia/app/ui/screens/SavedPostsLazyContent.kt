/*
 * Builds a LazyListScope content block that adds one row per saved post, each drawn by
 * ItemsPostCardContent with the stored profile, comment, bookmark and media callbacks.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.ralronia.app.data.PostDto

internal class SavedPostsLazyContent(
    private val savedPosts: List<PostDto>,
    private val onOpenProfile: (String) -> Unit,
    private val onOpenComments: (Long) -> Unit,
    private val onToggleBookmark: (Long) -> Unit,
    private val onOpenSearchMedia: (PostDto) -> Unit
) : Function1<LazyListScope, Unit> {
  override fun invoke(lazyColumn: LazyListScope) {
    // Post ids serve as item keys, so they must be unique within the list.
    lazyColumn.items(savedPosts.size, key = { savedPosts[it].id }) {
      ItemsPostCardContent(savedPosts, onOpenProfile, onOpenComments, onToggleBookmark, onOpenSearchMedia)(this, it)
    }
  }
}
