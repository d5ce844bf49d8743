/*
 * Marks a photo for deletion by storing its id in the shared state that
 * AlbumScreenConfirmMediaDelete later reads and resets.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableLongState

import com.ralronia.app.data.MediaUploadResponse

internal class AlbumScreenDeleteMedia(
    private val media: MediaUploadResponse,
    private val deleteId: MutableLongState,
) : Function0<Unit> {
    override fun invoke() {
        deleteId.longValue = media.id
    }
}
