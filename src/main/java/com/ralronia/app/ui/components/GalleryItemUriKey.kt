package com.ralronia.app.ui.components

/**
 * Возвращает стабильный ключ одного медиа в списке галереи.
 */
internal object GalleryItemUriKey : (Int, GalleryMediaItem) -> String {
    /**
     * Keyed by URI, not index, so keys survive reordering; URIs must be unique.
     */
    override fun invoke(index: Int, media: GalleryMediaItem) = media.uri.toString()
}
