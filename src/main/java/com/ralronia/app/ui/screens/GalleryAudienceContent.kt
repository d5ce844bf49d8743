/*
 * Lists the three media audiences as rows in a fixed order: private, group, channel. Tapping one
 * switches the shared page to that audience's gallery through SetPageGalleryAction.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.MediaAudience

class GalleryAudienceContent(
    private val page: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        listOf(MediaAudience.PRIVATE, MediaAudience.GROUP, MediaAudience.CHANNEL).forEach { audience ->
            StorageRow(audience.label, onClick = SetPageGalleryAction(audience, page))
        }
    }
}
