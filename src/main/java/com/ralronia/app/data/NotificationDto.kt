/*
 * Holds one notification record; missing fields fall back to empty text, unread, zero mentions and
 * a direct chat kind.
 */
package com.ralronia.app.data

/**
 * Only id and type must be supplied; every other property has a default.
 */
data class NotificationDto(
    val id: Long,
    val type: String,
    val text: String = "",
    val post_id: Long? = null,
    val comment_id: Long? = null,
    val media_id: Long? = null,
    val created_at: String? = null,
    val read: Boolean = false,
    val actor: ChatPeerDto? = null,
    val target_kind: String? = null,
    val target_id: Long? = null,
    val target_chat_id: Long? = null,
    val mention_count: Int = 0,
    val chat_title: String = "",
    val chat_kind: String = "direct",
    val action_url: String? = null,
    val action_label: String = ""
)
