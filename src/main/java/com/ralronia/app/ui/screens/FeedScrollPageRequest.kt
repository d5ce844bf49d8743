/*
 * Reads the lazy list's visible items and returns a page-request signal, which a collector such as
 * FeedPageRequestCollector acts on.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import com.ralronia.app.data.PostDto

internal class FeedScrollPageRequest(
    private val listState: LazyListState,
    private val hasPrevious: Boolean,
    private val hasMore: Boolean,
    private val visiblePosts: List<PostDto>,
) : () -> Int {
    // -1 asks for the previous page, 1 for the next page, 0 for nothing
    override fun invoke(): Int {
        val visibleItems = listState.layoutInfo.visibleItemsInfo
        // When no item is visible, the index falls back to 99, so the previous-page check fails.
        val firstVisibleIndex = visibleItems.firstOrNull()?.index ?: 99
        return when {
            hasPrevious && firstVisibleIndex < 3 -> -1
            // The previous page wins when both cases hold; with 20 posts and last visible index
            // 15, 15 >= 15 gives 1.
            hasMore && (visiblePosts.isEmpty() || (visibleItems.lastOrNull()?.index ?: -1) >= visiblePosts.size - 5) -> 1
            else -> 0
        }
    }
}
