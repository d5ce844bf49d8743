/*
 * One avatar history entry: media id, a URL defaulting to empty, and optional creation string.
 */
package com.ralronia.app.data

data class AvatarHistoryDto(
    val media_id: Long,
    val url: String = "",
    val created_at: String? = null,
)
