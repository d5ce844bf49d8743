/*
 * Card callback that passes the bound post's id to the handler that opens comments.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

internal class CardOpenCommentsAction(
    private val onOpenComments: (Long) -> Unit,
    private val post: PostDto,
) : () -> Unit {
    override fun invoke() = onOpenComments(post.id)
}
