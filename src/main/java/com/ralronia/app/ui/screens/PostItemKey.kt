/*
 * Maps a lazy-list index to the key of the post there.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

class PostItemKey(
    private val key: (PostDto) -> Any,
    private val items: List<PostDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
