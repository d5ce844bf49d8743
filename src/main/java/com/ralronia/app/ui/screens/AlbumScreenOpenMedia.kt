/*
 * Click handler that opens one photo by passing it and the own flag to onOpenMedia.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.MediaUploadResponse

internal class AlbumScreenOpenMedia(
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val media: MediaUploadResponse,
    private val own: Boolean,
) : Function0<Unit> {
    override fun invoke() = onOpenMedia(media, own)
}
