package com.ralronia.app.ui.components

/**
 * Передает стабильные ключи элементов в LazyVerticalGrid.
 */
internal class GalleryGridItemKey(
    private val key: (Int, GalleryMediaItem) -> Any,
    private val items: List<GalleryMediaItem>
) : (Int) -> Any {
    /**
     * items must match the grid's item count, or indexing throws.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
