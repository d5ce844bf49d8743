/*
 * Turns a per-post content-type function into a lookup by index, which must lie within items.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class ItemContentTypeAt(
    private val contentType: (PostDto) -> Any?,
    private val items: List<PostDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
