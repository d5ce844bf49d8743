/*
 * Turns a per-post key function into a lookup by index into the items list.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class ItemKeyAt(
    private val key: (PostDto) -> Any,
    private val items: List<PostDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
