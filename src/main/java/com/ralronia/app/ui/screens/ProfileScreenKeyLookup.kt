package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

/**
 * Maps an album list index to the key of the album at that index.
 */
internal class ProfileScreenKeyLookup(
    private val key: (AlbumDto) -> Any,
    private val items: List<AlbumDto>
) : (Int) -> Any? {
    /**
     * Index must be within items; the key function is applied at call time.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
