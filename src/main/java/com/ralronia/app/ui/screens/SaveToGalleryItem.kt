/*
 * Lazy-list item showing a section heading in the theme's primary color above a StorageCard whose
 * content GalleryAudienceContent builds from the shared page state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SaveToGalleryItem(
    private val page: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) = itemScope.ItemContent(page)

    @Composable
    private fun LazyItemScope.ItemContent(page: MutableState<String>) {
        Text("Сохранение в галерею", color = MaterialTheme.colorScheme.primary)
        // The content object is built from page, then invoked with the lambda's receiver.
        StorageCard { GalleryAudienceContent(page)(this) }
    }
}
