/*
 * A function object for multi-selection. It maps each picked item to its uri, keeping order, and
 * passes the resulting list with the held media state and context to appendMedia.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.components.GalleryMediaItem

private class EditPostGalleryList(
    private val media: MutableState<List<MediaAttachmentDto>>,
    private val context: Context
) : Function1<List<GalleryMediaItem>, Unit> {
    override fun invoke(it: List<GalleryMediaItem>) {
        appendMedia(media, context, it.map { item -> item.uri })
    }
}
