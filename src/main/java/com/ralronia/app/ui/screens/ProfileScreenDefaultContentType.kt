package com.ralronia.app.ui.screens

import com.ralronia.app.data.AlbumDto

/** Default content type for list items: always null. */
internal object ProfileScreenDefaultContentType : (AlbumDto) -> Any? {
    /**
     * Ignores the item, so every album shares one null content type.
     */
    override fun invoke(item: AlbumDto): Any? = null
}
