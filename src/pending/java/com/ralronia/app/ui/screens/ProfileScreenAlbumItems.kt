package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralronia.app.data.AlbumDto

/**
 * Renders an [AlbumCard] for each album in the profile list.
 *
 * Each card gets a remembered click lambda via [ProfileScreenAlbumOpen].
 */
internal class ProfileScreenAlbumItems(
    private val items: List<AlbumDto>,
    private val onOpenAlbum: (AlbumDto) -> Unit
) {
    /**
     * Index must be within items; an index past the end throws.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val album = items[index]
        // Keyed on the callback and album, so a new click handler is built only when either
        // changes.
        val openAlbum = remember(onOpenAlbum, album) {
            ProfileScreenAlbumOpen(onOpenAlbum, album)
        }
        AlbumCard(
            album = album,
            onClick = openAlbum
        )
    }
}
