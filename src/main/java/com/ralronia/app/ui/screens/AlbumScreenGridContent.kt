/*
 * Fills a lazy grid with one cell per photo in items. Each cell's key is the photo id, so ids must
 * be unique within the list, and each cell's content type comes from
 * AlbumScreenDefaultContentType, which gives null for every cell. Drawing is handed to one
 * AlbumScreenItemContent, built on each invoke and shared by all cells of that call.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableLongState

import com.ralronia.app.data.MediaUploadResponse

internal class AlbumScreenGridContent(
    private val items: List<MediaUploadResponse>,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val own: Boolean,
    private val deleteId: MutableLongState,
) : Function1<LazyGridScope, Unit> {
    override fun invoke(gridScope: LazyGridScope) {
        val itemContent = AlbumScreenItemContent(items, onOpenMedia, own, deleteId)
        gridScope.items(
            count = items.size,
            key = AlbumScreenKeyAt({ media: MediaUploadResponse -> media.id }, items),
            contentType = AlbumScreenContentTypeAt(AlbumScreenDefaultContentType, items),
            itemContent = { i -> itemContent(this, i) },
        )
    }
}
