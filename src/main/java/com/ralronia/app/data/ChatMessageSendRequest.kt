/*
 * Carries the fields for sending one chat message; its defaults describe a text message with no
 * media, reply, story or expiry.
 */
package com.ralronia.app.data

data class ChatMessageSendRequest(
    val text: String = "",
    val kind: String = "text",
    val media_id: Long? = null,
    val duration_ms: Int = 0,
    val client_id: String = "",
    val reply_to_id: Long? = null,
    val story_id: Long? = null,
    val media_ids: List<Long> = emptyList(),
    val expires_in_seconds: Int? = null,
)
