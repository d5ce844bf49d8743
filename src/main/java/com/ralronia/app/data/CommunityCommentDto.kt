/*
 * Describes one comment tied to a post by post_id; only id and post_id are required, and every
 * other field defaults to empty, null, zero or false.
 */
package com.ralronia.app.data

data class CommunityCommentDto(
    val id: Long,
    val post_id: Long,
    val text: String = "",
    val created_at: String? = null,
    val author: ChatPeerDto? = null,
    val parent_id: Long? = null,
    val reply_to: ChatPeerDto? = null,
    val likes: Int = 0,
    val liked_by_me: Boolean = false,
    val deleted: Boolean = false,
    val edited_at: String? = null,
)
