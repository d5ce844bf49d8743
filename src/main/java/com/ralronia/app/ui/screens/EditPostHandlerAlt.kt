/*
 * Adapts a three-argument edit callback to (postId, text) by supplying a no-op completion.
 */
package com.ralronia.app.ui.screens

class EditPostHandlerAlt(
    private val onEditPost: (Long, String, () -> Unit) -> Unit
) : (Long, String) -> Unit {
    override fun invoke(postId: Long, text: String) {
        onEditPost(postId, text) {}
    }
}
