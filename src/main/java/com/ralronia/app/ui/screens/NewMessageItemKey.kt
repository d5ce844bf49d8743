/*
 * Adapts a per-item key function to take a list index, looking up items[index].
 */
package com.ralronia.app.ui.screens

private class NewMessageItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
