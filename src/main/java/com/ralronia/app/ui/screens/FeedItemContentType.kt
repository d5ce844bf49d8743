package com.ralronia.app.ui.screens

/**
 * Turns a list index into its item's content type; index must be in range.
 */
private class FeedItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
