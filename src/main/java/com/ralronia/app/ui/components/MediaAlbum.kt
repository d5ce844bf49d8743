/*
 * Renders a list of media attachments either as a swipeable album or as a two-column grid, and
 * reports taps back through an index-based onOpen callback. In the album, the page's loaded image
 * size flows through the ratios state into a clamped, animated aspect ratio, so the frame resizes
 * as the user swipes. The pager state drives the counter badge and the indicator dots. The grid
 * has no state and sizes its cells from each row's item count.
 */
package com.ralronia.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.MediaAttachmentDto

/** A media pager's key for page [index]: its url, plus how often that url appeared before it, so keys stay unique. */
internal fun List<MediaAttachmentDto>.pagerKey(index: Int) = "${this[index].url}#${subList(0, index).count { it.url == this[index].url }}"

/**
 * Shows one attachment per page inside a rounded frame whose height follows the current image's
 * shape, plus a counter and dots when there is more than one item.
 */
@Composable
fun LynxPhotoAlbum(
    items: List<MediaAttachmentDto>,
    onOpen: (Int) -> Unit,
    onDoubleTap: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // With no items nothing is drawn, which also keeps the later items.first() fallback from
    // throwing.
    if (items.isEmpty()) return
    val pager = rememberPagerState { items.size }
    // Width/height ratio per image URL, filled in as images finish loading.
    var ratios by remember(items.map { it.url }) { mutableStateOf<Map<String, Float>>(emptyMap()) }
    // If the list shrinks below the pager's current page, getOrNull returns null and the first
    // item supplies the ratio instead, for example page 3 with only two items.
    val currentItem = items.getOrNull(pager.currentPage) ?: items.first()
    // An image that has not loaded yet, or a video, counts as square. The clamp keeps extreme
    // shapes in bounds: a 4000×1000 photo (4.0) becomes 2.7, and a 1000×3000 photo (0.33) becomes
    // 0.42, so the frame is never taller than about 2.4 times its width.
    val targetRatio = (ratios[currentItem.url] ?: 1f).coerceIn(0.42f, 2.7f)
    // The ratio is animated so the frame eases between shapes when the current page changes or a
    // size arrives, instead of jumping.
    val ratio by animateFloatAsState(targetRatio, LynxMotion.spec(180, MotionArea.Screens), label = "albumAspect")

    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The frame's height comes from the full width divided by the animated ratio, and the clip
        // rounds the pages and the badge alike.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
                .clip(RoundedCornerShape(22.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerLow),
            contentAlignment = Alignment.TopStart,
        ) {
            // Pages are keyed by URL, plus how often that URL appeared before, so each page's state
            // follows its item when the list changes.
            // Lazy layout keys must be unique within the list.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize(), key = { items.pagerKey(it) }) { page ->
                val item = items[page]
                // Video pages are never loaded as images, so they add no ratio and a single tap
                // opens them. Double tap is handled only on photos.
                if (item.kind == "video") {
                    Column(
                        modifier = Modifier.fillMaxSize().clickable { onOpen(page) },
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text("▶", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineLarge)
                        Text("Видео · нажмите для просмотра", style = MaterialTheme.typography.labelLarge)
                    }
                } else {
                    // Fit shows the whole photo, so a photo whose ratio was clamped is letterboxed
                    // inside the frame.
                    AsyncImage(
                        model = item.url,
                        contentDescription = "Фото ${page + 1} из ${items.size}",
                        modifier = Modifier.fillMaxSize().combinedClickable(onClick = { onOpen(page) }, onDoubleClick = onDoubleTap),
                        contentScale = ContentScale.Fit,
                        onSuccess = { state ->
                            val drawable = state.result.drawable
                            if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                                // A drawable without an intrinsic size reports a non-positive
                                // value and is skipped. Assigning a new map, rather than changing
                                // it in place, is what triggers recomposition. Repeated URLs share
                                // one entry.
                                ratios = ratios + (item.url to drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat())
                            }
                        },
                    )
                }
            }
            // The badge shows the 1-based page over the total, for example "2/5" on the second of
            // five pages.
            if (items.size > 1) {
                Text(
                    text = "${pager.currentPage + 1}/${items.size}",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .background(Color.Black.copy(alpha = .5f), RoundedCornerShape(50))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
        if (items.size > 1) {
            Row(
                modifier = Modifier.padding(top = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Each item gets one dot, and the current page's dot is drawn larger and in the
                // primary color.
                items.indices.forEach { index ->
                    Box(
                        modifier = Modifier
                            .size(if (index == pager.currentPage) 6.dp else 4.dp)
                            .clip(CircleShape)
                            .background(
                                if (index == pager.currentPage) MaterialTheme.colorScheme.primary
                                else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = .25f),
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Lays items out two per row. A lone item in the final row spans the full width at a wider ratio,
 * 1.8, instead of becoming a wide square.
 */
@Composable
fun LynxPhotoGrid(
    items: List<MediaAttachmentDto>,
    onOpen: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(16.dp)),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // An empty list produces no rows, leaving only an empty clipped column.
        items.chunked(2).forEachIndexed { row, rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Top) {
                rowItems.forEachIndexed { column, item ->
                    val index = row * 2 + column
                    // The index is rebuilt as row × 2 + column, so row 1, column 1 gives 3, the
                    // fourth item. Crop fills each cell without distortion.
                    AsyncImage(
                        model = item.url,
                        contentDescription = "Фото ${index + 1}",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(if (rowItems.size == 1) 1.8f else 1f)
                            .background(MaterialTheme.colorScheme.surfaceContainerLow)
                            .clickable { onOpen(index) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
    }
}
