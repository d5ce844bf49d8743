/*
 * Builds attachment lists from media_items, or else one attachment from media_url; a blank
 * media_url yields none.
 */
package com.ralronia.app.data

fun PostDto.attachments(): List<MediaAttachmentDto> = media_items.ifEmpty {
    if (media_url.isBlank()) emptyList() else listOf(MediaAttachmentDto(media_id ?: id, media_kind ?: "image", media_url))
}

fun MessageDto.attachments(): List<MediaAttachmentDto> = media_items.ifEmpty {
    if (media_url.isBlank()) emptyList() else listOf(MediaAttachmentDto(media_id ?: id, if (kind == "photo") "image" else "video", media_url))
}

/**
 * Avoids a JVM signature clash with the extension above.
 */
@JvmName("attachmentsOf")
fun attachments(message: MessageDto): List<MediaAttachmentDto> = message.attachments()
