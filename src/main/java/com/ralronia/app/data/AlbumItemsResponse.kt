/*
 * Pairs an album with its items, empty when none are given.
 */
package com.ralronia.app.data

data class AlbumItemsResponse(
    val album: AlbumDto,
    val items: List<MediaUploadResponse> = emptyList(),
)
