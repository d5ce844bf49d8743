/*
 * Holds a chat peer's identity, role, avatar, presence and status text; only id, username and
 * display_name have no default.
 */
package com.ralronia.app.data

data class ChatPeerDto(
    val id: Long,
    val username: String,
    val display_name: String,
    val role: String = "user",
    val avatar_url: String = "",
    val online: Boolean = false,
    val last_seen_at: String? = null,
    val status_text: String = "",
    val verification: String = "",
)
