/*
 * Returns the caller's content type for the list item at an index.
 */
package com.ralronia.app.ui.screens

class DiscoverItemContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
