/*
 * Returns the caller-supplied key for the list item at an index.
 */
package com.ralronia.app.ui.screens

class DiscoverItemKey14(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
