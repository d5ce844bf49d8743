/*
 * Post linked to its channel via channel_id; author, timestamp and media kind may be null.
 */
package com.ralronia.app.data

data class ChannelPostDto(
    val id: Long,
    val channel_id: Long,
    val text: String = "",
    val created_at: String? = null,
    val author: ChatPeerDto? = null,
    val media_url: String = "",
    val media_kind: String? = null,
)
