/*
 * Shows a full-screen black dialog that pages through a user's avatar photos, starting with the
 * given url. When ownerUsername is set, it loads that user's album whose system_key is "avatars".
 * Once that album has items, their URLs and creation dates replace previousUrls and previousDates.
 * Photos are de-duplicated by the part before "?". A single index state drives the main image, the
 * progress bars, the date and counter line, and the thumbnail strip. Horizontal drags on the image
 * and taps on thumbnails are the two ways that index changes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.ui.components.AppIcon
import com.ralronia.app.ui.components.AppIcons
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.ZoomableAsyncImage
import kotlin.math.abs

@Composable
fun AvatarPreview(
    url: String,
    title: String = "",
    subtitle: String = "",
    previousUrls: List<String> = emptyList(),
    previousDates: List<String> = emptyList(),
    onDismiss: () -> Unit,
    ownerUsername: String = ""
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keyed on url and ownerUsername, so a new owner starts with an empty list and the caller's
    // lists are shown until the fetch completes.
    val albumItems = remember(url, ownerUsername) { androidx.compose.runtime.mutableStateOf<List<com.ralronia.app.data.MediaUploadResponse>>(emptyList()) }
    androidx.compose.runtime.LaunchedEffect(ownerUsername, url) {
        if (ownerUsername.isBlank()) return@LaunchedEffect
        // Any network or parsing failure is swallowed, which leaves albumItems as it was so the
        // fallback lists stay in use.
        runCatching {
            val api = com.ralronia.app.data.ApiFactory.create(com.ralronia.app.data.SessionStore(context))
            val album = api.userAlbums(ownerUsername).body()?.firstOrNull { it.system_key == "avatars" }
            if (album != null) albumItems.value = api.albumItems(album.id).body()?.items ?: emptyList()
        }
    }
    // Album data wins only when it has at least one item; an empty or missing album keeps
    // previousUrls and previousDates.
    val sourceUrls = if (albumItems.value.isNotEmpty()) albumItems.value.map { it.url } else previousUrls
    val sourceDates = if (albumItems.value.isNotEmpty()) albumItems.value.map { it.created_at } else previousDates
    // The current url always comes first and blank strings are dropped; url "a.jpg?v=2" with
    // sources ["a.jpg?v=1", "b.jpg"] gives three entries but two photos, since the first two share
    // "a.jpg".
    val entries = remember(url, sourceUrls) { (listOf(url) + sourceUrls).filter { it.isNotBlank() } }
    // The same photo with a different query string is shown only once
    val photos = remember(entries) {
        entries.distinctBy { it.substringBefore("?") }
    }
    // Each photo gets the date at the position of its first stripped-URL match in sourceUrls, so
    // the leading url borrows the date of its earlier copy; no match, or a dates list that is too
    // short, gives null.
    val dates = remember(photos, sourceUrls, sourceDates) {
        photos.map { photo ->
            val index = sourceUrls.indexOfFirst { it.substringBefore("?") == photo.substringBefore("?") }
            if (index >= 0) sourceDates.getOrNull(index) else null
        }
    }
    // Empty only when url and every source are blank; then nothing is drawn and onDismiss is never
    // called.
    if (photos.isEmpty()) return
    // Resets to 0 whenever the photo list changes, for example when the album arrives, so
    // photos[index] stays in range.
    var index by remember(photos) { mutableIntStateOf(0) }
    LynxFullScreenDialog(onDismiss, false, Color.Black) {
        Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
            ZoomableAsyncImage(
                photos[index],
                "Аватар",
                Modifier.fillMaxSize().pointerInput(photos, index) {
                    var drag = 0f
                    awaitEachGesture {
                        // requireUnconsumed = false lets the swipe be tracked even when the
                        // zoomable image has already consumed the down event.
                        val first = awaitFirstDown(requireUnconsumed = false)
                        drag = 0f
                        do {
                            val event = awaitPointerEvent()
                            // The gesture ends if the finger that started it is no longer
                            // reported.
                            val change = event.changes.firstOrNull { it.id == first.id } ?: return@awaitEachGesture
                            // A second pressed finger abandons paging, so two-finger gestures
                            // never change the page.
                            if (event.changes.count { it.pressed } > 1) return@awaitEachGesture
                            drag += change.position.x - change.previousPosition.x
                            // Drag sums horizontal deltas in pixels; past 80 a leftward (negative)
                            // drag moves forward and a rightward one moves back, clamped at both
                            // ends, and the sum is reset either way.
                            if (abs(drag) > 80f) {
                                if (drag < 0f && index < photos.lastIndex) index++
                                else if (drag > 0f && index > 0) index--
                                drag = 0f
                            }
                        } while (event.changes.any { it.pressed })
                    }
                },
                ContentScale.Fit,
                6f
            )
            // A top gradient darkens the area behind the progress bars and the header so the white
            // content stays readable.
            Box(
                Modifier.fillMaxWidth().height(190.dp).background(
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.72f), Color.Transparent))
                )
            )
            Box(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(220.dp).background(
                    Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.88f)))
                )
            )
            Row(
                Modifier.fillMaxWidth().padding(start = 12.dp, top = 24.dp, end = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Bars at or before the current page are solid; with four photos on index 1, the
                // first two are filled.
                photos.forEachIndexed { photoIndex, _ ->
                    Surface(modifier = Modifier.weight(1f).height(3.dp), shape = RoundedCornerShape(50), color = if (photoIndex <= index) Color.White else Color.White.copy(alpha = 0.28f)) {}
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 42.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Surface(shape = CircleShape, color = Color.Black.copy(alpha = 0.36f)) {
                    // Dismisses only when both the press and the release land inside the 48dp box;
                    // a cancelled press or a release outside does nothing.
                    Box(Modifier.width(48.dp).height(48.dp).pointerInput(onDismiss) {
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            if (down.position.x !in 0f..size.width.toFloat() || down.position.y !in 0f..size.height.toFloat()) return@awaitEachGesture
                            val up = waitForUpOrCancellation() ?: return@awaitEachGesture
                            if (up.position.x in 0f..size.width.toFloat() && up.position.y in 0f..size.height.toFloat()) onDismiss()
                        }
                    }, contentAlignment = Alignment.Center) { AppIcon(AppIcons.Close, "Закрыть", Modifier.size(22.dp), tint = Color.White) }
                }
                Column(Modifier.weight(1f).padding(horizontal = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    if (title.isNotBlank()) Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // A value shaped like YYYY-MM-DDTHH:MM:SS becomes YYYY-MM-DD HH:MM; a null
                    // date yields an empty string.
                    val rawDate = dates.getOrNull(index).orEmpty().replace("T", " ").take(16)
                    // A bullet goes only between non-empty parts; with no subtitle, a date and
                    // three photos on index 0, this gives "date • 1/3".
                    val meta = buildString {
                        if (subtitle.isNotBlank()) append(subtitle)
                        if (rawDate.isNotBlank()) { if (isNotEmpty()) append(" • "); append(rawDate) }
                        if (photos.size > 1) { if (isNotEmpty()) append(" • "); append("${index + 1}/${photos.size}") }
                    }
                    if (meta.isNotBlank()) Text(meta, color = Color.White.copy(alpha = 0.68f), style = MaterialTheme.typography.bodySmall, maxLines = 1)
                }
                // An empty circle the same size as the close button balances the row, so the title
                // column stays centred.
                Surface(shape = CircleShape, color = Color.Black.copy(alpha = 0.36f)) {
                    Box(Modifier.width(48.dp).height(48.dp), contentAlignment = Alignment.Center) {}
                }
            }
            if (photos.size > 1) {
                LazyRow(
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(bottom = 40.dp),
                    contentPadding = PaddingValues(horizontal = 26.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The selected thumbnail is 62dp wide against 48dp for the others and has a
                    // brighter border; tapping a thumbnail jumps straight to it.
                    items(photos.indices.toList()) { photoIndex ->
                        val selected = photoIndex == index
                        Surface(Modifier.width(if (selected) 62.dp else 48.dp).height(62.dp).clickable { index = photoIndex }, shape = RoundedCornerShape(6.dp), border = BorderStroke(1.dp, Color.White.copy(alpha = if (selected) 0.92f else 0.34f))) { AsyncImage(photos[photoIndex], "Фото ${photoIndex + 1}", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                    }
                }
            } else Spacer(Modifier.height(1.dp))
        }
    }
}
