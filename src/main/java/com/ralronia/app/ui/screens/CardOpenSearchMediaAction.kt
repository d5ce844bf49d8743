/*
 * Card callback that passes the whole bound post to the handler that opens media.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

internal class CardOpenSearchMediaAction(
    private val onOpenSearchMedia: (PostDto) -> Unit,
    private val post: PostDto,
) : () -> Unit {
    override fun invoke() = onOpenSearchMedia(post)
}
