/*
 * A function object for single gallery picks. It wraps the item's uri in a one-element list and
 * passes that, with the held media state and context, to appendMedia.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.components.GalleryMediaItem

private class EditPostGalleryItem(
    private val media: MutableState<List<MediaAttachmentDto>>,
    private val context: Context
) : Function1<GalleryMediaItem, Unit> {
    override fun invoke(it: GalleryMediaItem) {
        appendMedia(media, context, listOf(it.uri))
    }
}
