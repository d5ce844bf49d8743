/*
 * Fills a lazy grid with one tile per message in filteredMedia: photos show as cropped images, and
 * every other kind shows a video thumbnail with a play-and-duration badge. The class is itself a
 * function of LazyGridScope, so it can be passed where grid content is expected. Tile height is
 * read from the shared columns state while composing, so changing the column count resizes the
 * tiles. Tapping a tile passes its message to onOpenMedia.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.MessageDto

internal class ChatPeerMediaGridContent(
    private val filteredMedia: List<MessageDto>,
    private val columns: MutableIntState,
    private val onOpenMedia: (MessageDto) -> Unit,
) : (LazyGridScope) -> Unit {
    /**
     * Tiles are 128.dp tall at three or fewer columns and 92.dp from four up, so a denser grid
     * gets shorter tiles as well as narrower ones.
     */
    override fun invoke(scope: LazyGridScope) {
        // Keying by chatPeerMediaKey lets Compose keep each tile tied to its message when
        // filteredMedia changes order or content.
        scope.items(filteredMedia, key = chatPeerMediaKey) { dto ->
                Box(
                    modifier = Modifier
                        .padding(1.dp)
                        .height(if (columns.intValue <= 3) 128.dp else 92.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .clickable { onOpenMedia(dto) },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only the exact kind "photo" takes the image branch, and any other value
                    // falls to the video branch.
                    if (dto.kind == "photo") {
                        AsyncImage(
                            model = dto.media_url,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        VideoThumb(dto.media_url)
                        // The translucent black badge sits over the thumbnail's bottom-left corner
                        // so the white label stays readable on any frame.
                        Surface(
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(5.dp),
                            shape = RoundedCornerShape(7.dp),
                            color = Color.Black.copy(alpha = 0.62f),
                        ) {
                            Text(
                                "▶ ${formatVoicePlayerTime(dto.duration_ms)}",
                                modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
    }
}
