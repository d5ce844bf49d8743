/*
 * Fields for creating a story, with optional media and a 24-hour default expiry.
 */
package com.ralronia.app.data

data class StoryCreateRequest(
    val media_id: Long? = null,
    val text: String = "",
    val visibility: String = "everyone",
    val album_name: String = "",
    val expire_hours: Int = 24,
)
