/*
 * A zero-argument action that sends the bound post's id to the like callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

internal class PostLikeAction(
    private val onLike: (Long) -> Unit,
    private val post: PostDto
) : Function0<Unit> {
    override fun invoke() = onLike(post.id)
}
