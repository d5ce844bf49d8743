package com.ralronia.app.ui.components

// Все элементы сетки используют один тип содержимого (null).
internal class GalleryGridContentType(private val items: List<GalleryMediaItem>) : (Int) -> Any? {
    /**
     * items[index] is still read, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = items[index].run { null }
}
