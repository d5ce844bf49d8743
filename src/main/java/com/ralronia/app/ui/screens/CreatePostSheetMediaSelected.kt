/*
 * Replaces the shared media state with the Uri of each selected gallery item, keeping the
 * selection order.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.GalleryMediaItem

internal class CreatePostSheetMediaSelected(
    private val media: MutableState<List<Uri>>,
) : (List<GalleryMediaItem>) -> Unit {
    override fun invoke(items: List<GalleryMediaItem>) {
        // An empty selection leaves the media list empty.
        media.value = items.map(GalleryMediaItem::uri)
    }
}
