/*
 * Binds one post's id into a no-argument action that calls onComments.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class CommentsAction(
    val onComments: (Long) -> Unit,
    val p: PostDto,
) : () -> Unit {
    override fun invoke() {
        onComments(p.id)
    }
}
