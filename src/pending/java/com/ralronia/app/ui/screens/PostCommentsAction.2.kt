/*
 * Binds a post to onComments as a no-argument handler passing its id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class PostCommentsAction(
    private val onComments: (Long) -> Unit,
    private val post: PostDto
) : Function0<Unit> {
    override fun invoke() = onComments(post.id)
}
