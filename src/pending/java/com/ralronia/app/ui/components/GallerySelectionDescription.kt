package com.ralronia.app.ui.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Добавляет семантическое описание плитке галереи, включая тип медиа и номер.
 */
internal class GallerySelectionDescription(
    private val media: GalleryMediaItem,
    private val index: Int
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // The index is zero-based, so index 0 reads as item 1.
        semantics.contentDescription =
            "${if (media.isVideo) "Видео" else "Фото"} в галерее ${index + 1}"
    }
}
