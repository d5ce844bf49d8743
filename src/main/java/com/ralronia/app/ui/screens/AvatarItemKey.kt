/*
 * Adapts a key function that takes an index and an item into one that takes only the index.
 */
package com.ralronia.app.ui.screens

internal class AvatarItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
