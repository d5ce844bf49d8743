/*
 * Shows a feed photo at full width without cropping, with the box height taken from the loaded
 * image's size and capped at 60% of the screen height. Until Coil reports success, the aspect
 * ratio is 1, so the box starts square within the cap. The success callback stores the drawable's
 * pixel size in state tied to the url, which recomposes the box with the real proportions. A
 * single tap calls onOpen and a double tap calls onDoubleTap.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale

/**
 * Фото целиком без обрезки. Контейнер тянется по ширине, а высота — по реальным размерам
 * загруженного кадра ([AsyncImage.onSuccess]), чтобы узкие и широкие фото не превращались в
 * прямоугольник с пустотами, а вертикальные оставались высокими. Высота ограничена 60% высоты
 * экрана ([maxHccp]) — очень высокие кадры тогда уменьшаются, чтобы поместиться целиком.
 */
@Composable
fun FeedPhoto(url: String, onOpen: () -> Unit, onDoubleTap: () -> Unit) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // For example, a screen 800dp tall gives a 480dp cap.
    val maxHccp = (LocalConfiguration.current.screenHeightDp * 0.6f).dp
    // This is reset whenever url changes, so a new photo never reuses the previous photo's size.
    // Null means the photo has not loaded yet.
    var imageSize by remember(url) { mutableStateOf<Pair<Int, Int>?>(null) }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The floor of 1 keeps the request size positive even when the measured width is zero.
        val widthPx = with(density) { maxWidth.roundToPx() }.coerceAtLeast(1)
        val heightCapPx = with(density) { maxHccp.roundToPx() }.coerceAtLeast(1)
        // The request is rebuilt only when the url or the pixel bounds change, so recomposition
        // does not restart the load.
        val request = remember(url, widthPx, heightCapPx) {
            ImageRequest.Builder(context)
                .data(url)
                .size(widthPx, heightCapPx)
                .scale(Scale.FIT)
                .precision(Precision.EXACT)
                .build()
        }
        // The aspect ratio is width over height, for example 1080×720 gives 1.5. The height floor
        // of 1 prevents division by zero.
        val aspect = imageSize?.let { it.first.toFloat() / it.second.coerceAtLeast(1) } ?: 1f
        // With a 360dp width and an aspect of 1.5, the natural height is 240dp.
        val heightNatural = maxWidth / aspect
        // The height is the smallest of the cap, the natural height and the drawable's own height
        // in dp. At density 3, a 1080×720 image with a 480dp cap gives 240dp.
        val heightShown = with(density) {
            minOf(
                maxHccp,
                heightNatural,
                imageSize?.second?.toDp() ?: maxHccp
            )
        }
        // ContentScale.Inside shows the whole image and never enlarges it. Any leftover area shows
        // the background color.
        AsyncImage(
            model = request,
            contentDescription = "Фото публикации",
            onSuccess = { success ->
                val d = success.result.drawable
                if (d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
                    // Only a positive size is stored. Otherwise the state stays null and the
                    // square fallback remains.
                    imageSize = d.intrinsicWidth to d.intrinsicHeight
                }
            },
            contentScale = ContentScale.Inside,
            modifier = Modifier
                .fillMaxWidth()
                .height(heightShown)
                .clip(RoundedCornerShape(22.dp))
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .combinedClickable(
                    onClick = onOpen,
                    onDoubleClick = onDoubleTap
                )
        )
    }
}
