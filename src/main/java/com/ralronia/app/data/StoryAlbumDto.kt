/*
 * Groups stories under an album name; count is stored separately from items.
 */
package com.ralronia.app.data

data class StoryAlbumDto(
    val name: String,
    val count: Int = 0,
    val items: List<StoryDto> = emptyList(),
)
