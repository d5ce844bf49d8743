package com.ralronia.app.data

data class MediaCommentDto(
    val id: Long,
    val media_id: Long,
    val text: String,
    val created_at: String? = null,
    val author: ChatPeerDto? = null,
    val can_delete: Boolean = false,
    val comments_count: Int? = null,
)
