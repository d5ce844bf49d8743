/*
 * Summarizes a replied-to message by id and sender; kind defaults to "text" and expiry is
 * optional.
 */
package com.ralronia.app.data

data class ReplyPreviewDto(
    val id: Long,
    val sender_id: Long,
    val text: String = "",
    val kind: String = "text",
    val expires_at: String? = null,
)
