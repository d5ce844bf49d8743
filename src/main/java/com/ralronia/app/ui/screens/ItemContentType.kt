/*
 * Turns a per-item content type function into one looked up by index.
 */
package com.ralronia.app.ui.screens

class ItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
