package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

/**
 * Maps an album list index to the content type of the album at that index.
 */
internal class ProfileScreenContentTypeLookup(
    private val contentType: (AlbumDto) -> Any?,
    private val items: List<AlbumDto>
) : (Int) -> Any? {
    /**
     * Index must be within items; the content type is computed per call.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
