/*
 * Captures a post and, when invoked, passes its id to onComments.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class CommentsPostAction(private val onComments: (Long) -> Unit, private val post: PostDto) : () -> Unit {
    override fun invoke()  = onComments(post.id)
}
