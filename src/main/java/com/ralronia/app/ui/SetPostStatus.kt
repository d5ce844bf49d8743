/*
 * Forwards postId and the status String unchanged, in that order, to viewModel.setPostStatus.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class SetPostStatus(private val viewModel: AppViewModel) : (Long, String) -> Unit {
    override fun invoke(postId: Long, status: String) {
        viewModel.setPostStatus(postId, status)
    }
}
