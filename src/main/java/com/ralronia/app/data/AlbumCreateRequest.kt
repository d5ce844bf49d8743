/*
 * Request body for a new album; visibility defaults to "everyone".
 */
package com.ralronia.app.data

data class AlbumCreateRequest(
    val name: String,
    val visibility: String = "everyone",
)
