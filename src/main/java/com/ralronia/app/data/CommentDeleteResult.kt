package com.ralronia.app.data

/**
 * Every field has a default: ok false, comment_id zero, and all the others null.
 */
data class CommentDeleteResult(
    val ok: Boolean = false,
    val comment_id: Long = 0,
    val post_id: Long? = null,
    val media_id: Long? = null,
    val comments_count: Int? = null,
    val detached_reply_ids: List<Long>? = null,
)
