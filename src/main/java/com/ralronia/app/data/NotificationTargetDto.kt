package com.ralronia.app.data

/**
 * Every field has a default, so an empty target has kind "" and media_kind "image".
 */
data class NotificationTargetDto(
    val kind: String = "",
    val post_id: Long? = null,
    val comment_id: Long? = null,
    val media_id: Long? = null,
    val media_url: String = "",
    val media_kind: String = "image",
    /** True when the target belongs to the current user. */
    val owned_by_me: Boolean = false,
    val story_id: Long? = null,
    val message_id: Long? = null,
    val chat_id: Long? = null
)
