/*
 * Holds one chat message as a plain data class, grouping its sender, media, call, receipt, reply,
 * story, reaction and forwarding details.
 */
package com.ralronia.app.data

/**
 * Only id, chat_id and sender_id are required; text, media_url, local_status and forwarded_from
 * default to empty strings, kind to "text", durations to zero, lists to empty, and every other
 * property to null.
 */
data class MessageDto(
    val id: Long,
    val chat_id: Long,
    val sender_id: Long,
    val text: String = "",
    val kind: String = "text",
    val media_id: Long? = null,
    val media_url: String = "",
    val duration_ms: Int = 0,
    val created_at: String? = null,
    val sender: ChatPeerDto? = null,
    val call_id: Long? = null,
    val call_kind: String? = null,
    val call_status: String? = null,
    val call_duration_seconds: Int = 0,
    val delivered_at: String? = null,
    val read_at: String? = null,
    val local_status: String = "",
    val edited_at: String? = null,
    val expires_at: String? = null,
    val reply_to_id: Long? = null,
    val reply_to: ReplyPreviewDto? = null,
    val story_id: Long? = null,
    val story: StoryPreviewDto? = null,
    val reactions: List<MessageReactionDto> = emptyList(),
    val media_items: List<MediaAttachmentDto> = emptyList(),
    val forwarded_from: String = "",
    val client_id: String? = null
)
