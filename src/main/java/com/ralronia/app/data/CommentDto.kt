/*
 * Holds one comment on a post as an immutable value. The optional fields default to null, zero or
 * false.
 */
package com.ralronia.app.data

data class CommentDto(
    val id: Long,
    val post_id: Long,
    val text: String,
    val created_at: String? = null,
    val author: ChatPeerDto? = null,
    val parent_id: Long? = null,
    val reply_to: ChatPeerDto? = null,
    val likes: Int = 0,
    val liked_by_me: Boolean = false,
    val can_delete: Boolean = false,
    val comments_count: Int? = null,
)
