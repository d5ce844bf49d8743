/*
 * Function object that passes the given mediaId unchanged to viewModel.deleteMedia.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel

internal class DeleteMedia(private val viewModel: AppViewModel) : (Long) -> Unit {
    override fun invoke(mediaId: Long) {
        viewModel.deleteMedia(mediaId)
    }
}
