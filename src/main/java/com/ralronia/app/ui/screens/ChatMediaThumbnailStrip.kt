/*
 * Fills a lazy row with one clipped cell per media message, 58 dp for the selected position and 50
 * dp for the rest. The selection lives in the shared index state: each cell compares its position
 * with it during composition, and a tap passes both the state and the position to
 * chatMediaViewerSelectThumbnail.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ralronia.app.data.MessageDto

/**
 * Thumbnail row of the media viewer; the selected item is drawn larger and a tap selects it.
 */
internal class ChatMediaThumbnailStrip(
    private val items: List<MessageDto>,
    private val index: MutableIntState,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Cells are identified by list position, so i serves both to look up the message in items
        // and to test for selection.
        scope.items(items.size) { i ->
            val m = items[i]
            // For example, an index of 3 enlarges only the fourth cell.
            val selected = i == chatMediaViewerSelectedThumbnailIndex(index = index)
            Box(
                modifier = Modifier
                    .size(if (selected) 58.dp else 50.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.DarkGray)
                    .clickable {
                        chatMediaViewerSelectThumbnail(index, i)
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Only kind "photo" is loaded as a cropped image; any other kind value goes to
                // VideoThumb.
                if (m.kind == "photo") {
                    AsyncImage(
                        model = m.media_url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                } else {
                    VideoThumb(m.media_url)
                }
            }
        }
    }
}
