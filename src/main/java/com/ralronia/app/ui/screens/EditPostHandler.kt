/*
 * Adapts a three-argument edit callback to (postId, text), passing an empty completion lambda.
 */
package com.ralronia.app.ui.screens

class EditPostHandler(
    private val onEditPost: (Long, String, () -> Unit) -> Unit
) : (Long, String) -> Unit {
    override fun invoke(postId: Long, text: String) {
        onEditPost(postId, text) {}
    }
}
