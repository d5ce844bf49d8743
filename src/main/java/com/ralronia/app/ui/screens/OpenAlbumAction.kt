/*
 * Binds an album to a callback so invoking it later opens that album.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

private class OpenAlbumAction(
    private val onOpenAlbum: (AlbumDto) -> Unit,
    private val album: AlbumDto
) : Function0<Unit> {
    override fun invoke() = onOpenAlbum(album)
}
