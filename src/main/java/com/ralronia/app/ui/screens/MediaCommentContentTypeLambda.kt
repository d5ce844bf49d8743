/*
 * Turns a per-comment content-type function into an index lookup; an out-of-range index throws
 * from items[index].
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaCommentDto

class MediaCommentContentTypeLambda(
    private val contentType: (MediaCommentDto) -> Any?,
    private val items: List<MediaCommentDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
