/*
 * Draws one photo cell of the album grid: a 132 dp square with 1 dp padding holding an image
 * loaded from the photo url, clipped to the theme's small shape and cropped to fill. Tapping the
 * image calls onOpenMedia with the photo and the own flag. When own is true, a 36 dp delete button
 * sits in the top-right corner; tapping it only stores the photo id in deleteId, and the delete
 * itself waits for AlbumScreenConfirmMediaDelete to read and reset that state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.components.LynxIconButton

class AlbumScreenItemContent(
    private val items: List<MediaUploadResponse>,
    private val onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    private val own: Boolean,
    private val deleteId: MutableLongState,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        i: Int,
    ) {
        // i must be a valid index into items; AlbumScreenGridContent passes indices below
        // items.size.
        val item = items[i]
        Box(
            modifier = Modifier
                .size(132.dp)
                .padding(1.dp),
        ) {
            // Keyed on all three inputs, so the click handler is rebuilt when the callback, photo
            // or flag changes and reused otherwise across recompositions.
            val openMedia = remember(onOpenMedia, item, own) { AlbumScreenOpenMedia(onOpenMedia, item, own) }
            AsyncImage(
                model = item.url,
                contentDescription = "Фото",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(MaterialTheme.shapes.small)
                    .clickable(onClick = openMedia),
                contentScale = ContentScale.Crop,
            )
            // Only the owner of the album gets a delete button on each photo.
            if (own) {
                // Keyed on item alone, so the handler keeps the deleteId it was first built with
                // for this photo.
                val deleteMedia = remember(item) { AlbumScreenDeleteMedia(item, deleteId) }
                LynxIconButton(
                    onClick = deleteMedia,
                    icon = { Icon(Icons.Default.Delete, "Удалить фото") },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(36.dp),
                )
            }
        }
    }
}
