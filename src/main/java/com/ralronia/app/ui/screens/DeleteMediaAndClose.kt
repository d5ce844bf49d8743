/*
 * No-argument callback that passes the held media's id to the delete callback, then runs the close
 * callback.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaUploadResponse

class DeleteMediaAndClose(
    private val onDeleteMedia: (Long) -> Unit,
    private val media: MediaUploadResponse,
    private val onCloseMedia: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDeleteMedia(media.id)
        onCloseMedia()
    }
}
