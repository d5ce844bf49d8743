/*
 * Renders the label for one media attachment row, numbering it from one and naming it by its kind.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.MediaAttachmentDto

private class EditPostSheetItemLabel(
    private val index: Int,
    private val item: MediaAttachmentDto
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Index 0 with kind "video" shows "1. Видео"; every other kind shows "Фото".
        Text("${index + 1}. " + if (item.kind == "video") "Видео" else "Фото")
    }
}
