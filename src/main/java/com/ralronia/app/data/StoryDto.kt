/*
 * Describes one story with its author, media, text, timing, reactions and viewer-specific flags;
 * every field but id has a default.
 */
package com.ralronia.app.data

data class StoryDto(
    val id: Long,
    val author: ChatPeerDto? = null,
    val media_id: Long? = null,
    val media_kind: String? = null,
    val media_url: String = "",
    val text: String = "",
    val visibility: String = "everyone",
    val album_name: String = "",
    val created_at: String? = null,
    val expires_at: String? = null,
    val archived: Boolean = false,
    val owned_by_me: Boolean = false,
    val viewed_by_me: Boolean = false,
    val views_count: Int = 0,
    val reactions: List<StoryReactionDto> = emptyList(),
    val saved_to_profile: Boolean = false,
)
