/*
 * Binds a post to a callback and passes only its id when invoked.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

internal class PostCommentsAction(
    private val onComments: (Long) -> Unit,
    private val post: PostDto
) : Function0<Unit> {
    override fun invoke() = onComments(post.id)
}
