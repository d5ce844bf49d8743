/*
 * Binds a post's id so each string received goes to onEditPost with it.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PostDto

private class EditPostAction(
    val onEditPost: (Long, String) -> Unit,
    val p: PostDto,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onEditPost(p.id, it)
    }
}
