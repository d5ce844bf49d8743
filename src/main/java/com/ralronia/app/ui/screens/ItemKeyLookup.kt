package com.ralronia.app.ui.screens

/** Maps a list index to the key of the item at that index. */
class ItemKeyLookup(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items' bounds.
     */
    override fun invoke(index: Int) = key(items[index])
}
