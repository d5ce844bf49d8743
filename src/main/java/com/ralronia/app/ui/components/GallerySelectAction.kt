/*
 * Handles a tap on one gallery item. Without a multi-select callback, it reports the item and
 * closes. Otherwise it edits the shared selection state.
 */
package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

/**
 * Переключает выбор фото или показывает ошибку при конфликте фото и видео.
 */
internal class GallerySelectAction(
    private val onSelectedMany: ((List<GalleryMediaItem>) -> Unit)?,
    private val onSelected: (GalleryMediaItem) -> Unit,
    private val media: GalleryMediaItem,
    private val onDismiss: () -> Unit,
    private val maxSelection: Int,
    private val selected: MutableState<List<GalleryMediaItem>>,
    private val selectionError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val callback = onSelectedMany
        if (callback == null) {
            onSelected(media)
            onDismiss()
        } else {
            // Items are matched by uri, so tapping a selected item removes it.
            val alreadySelected = selected.value.any { it.uri == media.uri }
            selectionError.value = null

            when {
                alreadySelected ->
                    selected.value = selected.value.filterNot { it.uri == media.uri }
                // Removal is checked before the limit, so a full selection can still shrink.
                selected.value.size >= maxSelection ->
                    selectionError.value = "Можно выбрать до $maxSelection фотографий"
                // Adds when nothing is selected, or when the new item and every selected item are
                // photos. A video is only ever selected alone.
                selected.value.isEmpty() || (!media.isVideo && selected.value.all { !it.isVideo }) ->
                    selected.value = selected.value + media
                else ->
                    selectionError.value =
                        "Видео отправляется отдельно. Для альбома выберите фотографии."
            }
        }
    }
}
