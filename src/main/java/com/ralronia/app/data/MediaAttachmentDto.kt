package com.ralronia.app.data

/** kind is "image" or "video". */
data class MediaAttachmentDto(
    val id: Long,
    val kind: String,
    val url: String,
    val content_type: String = "",
    val size_bytes: Long = 0,
)
