package com.ralronia.app.data

/** Describes one media item for the cache: its kind, audience, the chat or user it belongs to, type and size. */
data class MediaDescriptor(
    val kind: MediaKind = MediaKind.OTHER,
    val audience: MediaAudience = MediaAudience.PRIVATE,
    val entity: Long = 0,
    val mime: String = "",
    val bytes: Long = 0,
)
