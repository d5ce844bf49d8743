package com.ralronia.app.ui.components

import android.net.Uri

/** Элемент галереи устройства (фото или видео). */
data class GalleryMediaItem(
    val uri: Uri,
    val mimeType: String,
    val isVideo: Boolean,
    val durationMs: Long = 0L,
    val dateAdded: Long = 0L
)
