package com.ralronia.app.ui.screens

/** Maps a list index to the content type of the item at that index. */
class ItemContentTypeLookup(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items' bounds.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
