package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

/** Default content type for album items: always null. */
internal object ProfileScreenDefaultKey : (AlbumDto) -> Any? {
    /**
     * Ignores the album, so every album gets the same null result.
     */
    override fun invoke(album: AlbumDto): Any? = null
}
