package com.ralronia.app.ui.screens

/**
 * Turns a list index into its item's key; index must be in range.
 */
private class FeedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
