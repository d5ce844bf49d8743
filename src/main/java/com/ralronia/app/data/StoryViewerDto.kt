/*
 * Describes one story viewer; only id, username and display_name are required, while viewed_at and
 * reaction_emoji may be null.
 */
package com.ralronia.app.data

data class StoryViewerDto(
    val id: Long,
    val username: String,
    val display_name: String,
    val role: String = "user",
    val avatar_url: String = "",
    val online: Boolean = false,
    val last_seen_at: String? = null,
    val status_text: String = "",
    val viewed_at: String? = null,
    val reaction_emoji: String? = null,
)
