/*
 * Fills a lazy row with one tile per story in entries. Keys come from story ids, all content types
 * are null, and every tile shares the opened, error and management states.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.StoryDto

internal class StoryArchiveRow(
    private val entries: List<StoryDto>,
    private val openedId: MutableState<Long?>,
    private val error: MutableState<String?>,
    private val management: MutableState<StoryDto?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        val itemContent = StoryArchiveItemContent(entries, openedId, error, management)
        lazyRow.items(
            count = entries.size,
            key = StoryArchiveKeyAt(StoryArchiveKey, entries),
            contentType = StoryArchiveContentTypeAt(StoryArchiveContentType, entries),
        ) { i ->
            with(itemContent) { this@items.invoke(i) }
        }
    }
}
