/*
 * Function object that passes the given postId unchanged to viewModel.deletePost.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeletePost(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(postId: Long) {
        viewModel.deletePost(postId)
    }
}
