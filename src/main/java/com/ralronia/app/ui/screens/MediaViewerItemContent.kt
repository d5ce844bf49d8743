/*
 * Draws the top of one media item in a lazy list: the media itself, a like row with counts, and a
 * comments heading. Videos go to the embedded player at a fixed height of 300 dp. Photos load
 * through Coil at 460 dp and set the shared fullScreen flag when tapped or activated through
 * accessibility. The like button only forwards to the onLike callback from the caller. The counts
 * shown come from the response and are not changed here.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxVideoPlayer

internal class MediaViewerItemContent(
    private val isVideo: Boolean,
    private val media: MediaUploadResponse,
    private val fullScreen: MutableState<Boolean>,
    private val onLike: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope): Unit {
        // A video plays in the embedded player.
        if (isVideo) {
            // clipToBounds keeps the player from drawing outside its fixed 300 dp box.
            LynxVideoPlayer(
                url = media.url,
                modifier = Modifier.fillMaxWidth().height(300.dp).clipToBounds(),
                embedded = true,
            )
        } else {
            // Tapping the photo opens it full screen.
            AsyncImage(
                model = media.url,
                contentDescription = "Открыть фотографию",
                modifier = Modifier.fillMaxWidth().height(460.dp).clipToBounds().pointerInput(media.id) {
                    detectTapGestures(onTap = { fullScreen.value = true })
                }.semantics {
                    // The semantics click mirrors the tap for accessibility services, and
                    // returning true reports the action as handled.
                    onClick {
                        fullScreen.value = true
                        true
                    }
                },
                contentScale = ContentScale.Fit,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LynxIconButton(onClick = onLike) {
                Icon(imageVector = Icons.Outlined.FavoriteBorder, contentDescription = "Нравится")
            }
            // With 12 likes and 3 comments, this reads "12   •   3" followed by the comments word.
            Text(
                text = "${media.likes}   •   ${media.comments} комментариев",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            text = "Комментарии",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
