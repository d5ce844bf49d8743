/*
 * Binds a post to onLike as a no-argument handler passing its id.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class PostLikeAction(
    private val onLike: (Long) -> Unit,
    private val post: PostDto
) : Function0<Unit> {
    override fun invoke() = onLike(post.id)
}
