/*
 * Album update where either field may be null, both by default.
 */
package com.ralronia.app.data

data class AlbumUpdateRequest(
    val name: String? = null,
    val visibility: String? = null,
)
