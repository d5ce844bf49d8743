package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.resolveMediaUrl
import com.ralronia.app.ui.icons.LynxIcons
import com.ralronia.app.ui.theme.LynxTextMuted

/**
 * The attachments of a post being edited, three to a row; each tile has a remove button, and
 * videos are marked with a play sign. With no media it shows emptyLabel.
 */
@Composable
fun LynxMediaGrid(
    media: List<MediaAttachmentDto>,
    isVideo: (MediaAttachmentDto) -> Boolean,
    onRemove: (MediaAttachmentDto) -> Unit,
    emptyLabel: String,
    modifier: Modifier = Modifier,
) {
    if (media.isEmpty()) {
        Text(emptyLabel, modifier, color = LynxTextMuted, style = MaterialTheme.typography.bodyMedium)
        return
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        media.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { item ->
                    Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(14.dp)).background(Color.Black)) {
                        MediaThumbnail(item, isVideo(item))
                        LynxIconButton(
                            onClick = { onRemove(item) },
                            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(28.dp).background(Color.Black.copy(alpha = 0.55f), CircleShape),
                        ) { Icon(LynxIcons.Default.Close, "Убрать", Modifier.size(16.dp), tint = Color.White) }
                    }
                }
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** A sheet that pages through the attachments at full width: photos zoom, videos play. */
@Composable
fun LynxMediaPreviewSheet(
    show: Boolean,
    media: List<MediaAttachmentDto>,
    isVideo: (MediaAttachmentDto) -> Boolean,
    onDismiss: () -> Unit,
) {
    if (!show || media.isEmpty()) return
    LynxModalBottomSheet(onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        val pager = rememberPagerState { media.size }
        HorizontalPager(pager, Modifier.fillMaxWidth().height(460.dp)) { page ->
            val item = media[page]
            val url = resolveMediaUrl(item.url) ?: item.url
            if (isVideo(item)) {
                val controller = rememberLynxVideo(url)
                LynxTextureVideo(controller, Modifier.fillMaxSize(), playing = page == pager.currentPage, controlsVisible = true)
            } else {
                ZoomableAsyncImage(url, "Фото ${page + 1}", Modifier.fillMaxSize())
            }
        }
        Text(
            "${pager.currentPage + 1} / ${media.size}",
            Modifier.align(Alignment.CenterHorizontally).padding(12.dp),
            color = LynxTextMuted,
        )
    }
}

@Composable
private fun MediaThumbnail(item: MediaAttachmentDto, video: Boolean) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        if (!video) {
            AsyncImage(resolveMediaUrl(item.url) ?: item.url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else {
            Icon(LynxIcons.Default.PlayArrow, "Видео", Modifier.size(32.dp), tint = Color.White)
        }
    }
}
