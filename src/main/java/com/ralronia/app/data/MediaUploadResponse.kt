/*
 * Describes one uploaded media item; every field except id and kind has a default when omitted.
 */
package com.ralronia.app.data

data class MediaUploadResponse(
    val id: Long,
    val kind: String,
    val content_type: String = "",
    val size_bytes: Long = 0,
    val created_at: String? = null,
    val url: String = "",
    val likes: Int = 0,
    val comments: Int = 0,
    val liked_by_me: Boolean = false,
)
