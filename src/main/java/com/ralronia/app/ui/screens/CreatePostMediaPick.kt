/*
 * Callable for a gallery pick: it replaces the media list with only that item's URI, dropping any
 * earlier selection.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.GalleryMediaItem

internal class CreatePostMediaPick(
    private val media: MutableState<List<Uri>>,
) : (GalleryMediaItem) -> Unit {
    override fun invoke(item: GalleryMediaItem) {
        media.value = listOf(item.uri)
    }
}
