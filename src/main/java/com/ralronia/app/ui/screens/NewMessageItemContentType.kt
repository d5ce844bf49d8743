/*
 * Adapts a per-item content-type function to take a list index, reading items[index] first.
 */
package com.ralronia.app.ui.screens

private class NewMessageItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
