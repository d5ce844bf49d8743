/*
 * A slimmer story summary: id, author, media kind and URL, text, creation time.
 */
package com.ralronia.app.data

data class StoryPreviewDto(
    val id: Long,
    val author: ChatPeerDto? = null,
    val media_kind: String? = null,
    val media_url: String = "",
    val text: String = "",
    val created_at: String? = null,
)
