/*
 * Maps a lazy-list index to the content type of the post at that index.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

class PostItemContentType(
    private val contentType: (PostDto) -> Any?,
    private val items: List<PostDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
