/*
 * Wraps an item-aware span function as the index-only span lambda a lazy grid takes, looking each
 * item up in the captured list.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class GalleryGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, GalleryMediaItem) -> GridItemSpan,
    private val items: List<GalleryMediaItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, index, items[index])
}
