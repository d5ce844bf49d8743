/*
 * Turns a per-item key function into an index-based one through items[index].
 */
package com.ralronia.app.ui.screens

private class CommunityManagementItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
