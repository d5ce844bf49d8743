/*
 * Maps a lazy-list index to the key of the album stored there.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

class AlbumItemKey(
    private val key: (AlbumDto) -> Any,
    private val items: List<AlbumDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
