/*
 * Function object taking a MediaUploadResponse p1 and a Boolean p2, forwarding both in that order
 * to viewModel.openMedia.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import com.ralronia.app.data.MediaUploadResponse

internal class OpenMedia(private val viewModel: AppViewModel) : (MediaUploadResponse, Boolean) -> Unit {
    override fun invoke(p1: MediaUploadResponse, p2: Boolean) {
        viewModel.openMedia(p1, p2)
    }
}
