/*
 * Forwards postId, the new text and the onDone callback to viewModel.editPost without calling
 * onDone itself.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class EditPost(private val viewModel: AppViewModel) : (Long, String, () -> Unit) -> Unit {
    override fun invoke(postId: Long, text: String, onDone: () -> Unit) {
        viewModel.editPost(postId, text, onDone)
    }
}
