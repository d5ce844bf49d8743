/*
 * Confirms album deletion: clears the shared confirmation flag first, then calls onDeleteAlbum
 * with this album's id.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

import com.ralronia.app.data.AlbumDto

internal class AlbumScreenDeleteAlbumAction(
    private val onDeleteAlbum: (Long) -> Unit,
    private val album: AlbumDto,
    private val deleteAlbumConfirm: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        deleteAlbumConfirm.value = false
        onDeleteAlbum(album.id)
    }
}
