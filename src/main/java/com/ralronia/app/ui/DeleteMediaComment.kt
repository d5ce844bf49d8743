/*
 * Forwards commentId and the onResult callback to viewModel.deleteMediaComment; this class never
 * invokes onResult itself.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeleteMediaComment(private val viewModel: AppViewModel) : (Long, (Boolean) -> Unit) -> Unit {
    override fun invoke(commentId: Long, onResult: (Boolean) -> Unit) {
        viewModel.deleteMediaComment(commentId, onResult)
    }
}
