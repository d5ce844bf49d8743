/*
 * Binds one post's id into a no-argument action that calls onDeletePost.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class DeletePostAction(
    val onDeletePost: (Long) -> Unit,
    val p: PostDto,
) : () -> Unit {
    override fun invoke() {
        onDeletePost(p.id)
    }
}
