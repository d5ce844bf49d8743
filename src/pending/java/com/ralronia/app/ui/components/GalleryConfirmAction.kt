package com.ralronia.app.ui.components

import androidx.compose.runtime.MutableState

private class GalleryConfirmAction(
    private val onSelectedMany: (List<GalleryMediaItem>) -> Unit,
    private val onDismiss: () -> Unit,
    private val selected: MutableState<List<GalleryMediaItem>>,
) : () -> Unit {
    /**
     * Delivers a copy of the selection in tap order, then closes the picker.
     */
    override fun invoke() {
            onSelectedMany(selected.value.toList())
            onDismiss()
        }
}
