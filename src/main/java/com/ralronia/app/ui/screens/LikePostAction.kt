/*
 * Zero-argument callback that forwards the captured post's id to onLike.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class LikePostAction(private val onLike: (Long) -> Unit, private val post: PostDto) : () -> Unit {
    override fun invoke()  = onLike(post.id)
}
