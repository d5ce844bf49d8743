/*
 * Describes one call between a caller and a callee, with an optional chat, peer and timestamps;
 * the defaults describe a ringing audio call.
 */
package com.ralronia.app.data

data class CallDto(
    val id: Long,
    val caller_id: Long,
    val callee_id: Long,
    val chat_id: Long? = null,
    val kind: String = "audio",
    val status: String = "ringing",
    val created_at: String? = null,
    val answered_at: String? = null,
    val ended_at: String? = null,
    val duration_seconds: Int = 0,
    val peer: ChatPeerDto? = null,
)
