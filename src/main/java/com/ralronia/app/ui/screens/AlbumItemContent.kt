/*
 * Renders one album row of an indexed lazy list: the album at the given index is read from items
 * and drawn by albumCardContent inside a full-width, transparent, rounded Surface, and clicking
 * the Surface passes that album to onOpenAlbum.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.AlbumDto

class AlbumItemContent(
    private val items: List<AlbumDto>,
    private val onOpenAlbum: (AlbumDto) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size or this lookup throws, so the item count given to the
        // list must match this list.
        val album = items[index]
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp).clickable { onOpenAlbum(album) },
            shape = RoundedCornerShape(22.dp),
            color = Color.Transparent,
        ) { albumCardContent(album) }
    }
}
