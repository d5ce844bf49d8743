/*
 * Turns a per-item key function into one looked up by list index.
 */
package com.ralronia.app.ui.screens

class AlbumScreenKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key(items[i])
}
