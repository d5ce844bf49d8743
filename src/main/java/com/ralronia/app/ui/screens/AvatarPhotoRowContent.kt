/*
 * Fills a lazy list with one thumbnail per photo, and every thumbnail shares the selected index.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState

internal class AvatarPhotoRowContent(
    private val photos: List<String>,
    private val current: MutableIntState,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.items(
            count = photos.size,
            key = null,
            contentType = AvatarItemContentType(photos),
            itemContent = AvatarThumbnailItem(photos, current, photos),
        )
    }
}
