/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.ralronia.app.ui.screens

class ItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items[index])
    }
}
