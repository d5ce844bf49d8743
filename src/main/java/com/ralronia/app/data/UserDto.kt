/*
 * Holds one user's profile, counters, presence state and avatar history as a plain data record.
 */
package com.ralronia.app.data

/**
 * Only id, username and display_name lack defaults, so Kotlin callers must pass just these three,
 * while the lists default to empty and the nullable strings to null.
 */
data class UserDto(
    val id: Long,
    val username: String,
    val display_name: String,
    val bio: String = "",
    val avatar_url: String = "",
    val avatar_media_id: Long? = null,
    val has_avatar: Boolean = false,
    val role: String = "user",
    val created_at: String? = null,
    val followers: Int = 0,
    val following: Int = 0,
    val posts: Int = 0,
    val is_following: Boolean = false,
    val chat_id: String? = null,
    val account_uuid: String? = null,
    val account_status: String? = null,
    val online: Boolean = false,
    val last_seen_at: String? = null,
    val status_text: String = "",
    val lynx_id: Long = 0,
    val avatar_history: List<AvatarHistoryDto> = emptyList(),
    val verification: String = "",
)
