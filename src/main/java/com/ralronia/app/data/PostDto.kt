/*
 * Holds one post's text, status, author, counts, flags for the current user and media. Every field
 * except id and text has a default, so a bare post reads as published with zero counts and no
 * media.
 */
package com.ralronia.app.data

data class PostDto(
    val id: Long,
    val text: String,
    val status: String = "published",
    val created_at: String? = null,
    val updated_at: String? = null,
    val author: PostAuthorDto? = null,
    val likes: Int = 0,
    val comments: Int = 0,
    val liked_by_me: Boolean = false,
    val media_id: Long? = null,
    val media_kind: String? = null,
    val media_url: String = "",
    val owned_by_me: Boolean = false,
    val saved_by_me: Boolean = false,
    val reactions: List<MessageReactionDto> = emptyList(),
    val media_items: List<MediaAttachmentDto> = emptyList()
)
