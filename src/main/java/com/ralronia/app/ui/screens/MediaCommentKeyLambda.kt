/*
 * Turns a per-comment key function into an index lookup reading items[index].
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaCommentDto

class MediaCommentKeyLambda(
    private val key: (MediaCommentDto) -> Any,
    private val items: List<MediaCommentDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
