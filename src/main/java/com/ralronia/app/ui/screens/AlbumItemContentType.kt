/*
 * Maps a lazy-list index to the content type of the album at that index.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

class AlbumItemContentType(
    private val contentType: (AlbumDto) -> Any?,
    private val items: List<AlbumDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
