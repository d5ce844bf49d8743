/*
 * Shows a list of media attachments in a full-screen black dialog as a horizontal pager, with a
 * top bar holding a close button, a page counter and an optional save-to-gallery button. The
 * single-url overload wraps its argument into a one-item list and delegates to the list overload.
 * The current pager page decides which url and video flag the save button uses. Saving runs in a
 * coroutine through saveMediaToGallery, and a shared `saving` flag blocks overlapping saves. On
 * devices below Android 10 without the storage permission, a click first asks for it, and the
 * grant callback then calls the same `save()`.
 */
package com.ralronia.app.ui.components

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.launch

/**
 * Полноэкранный просмотр фото/видео на чёрном фоне.
 */
@Composable
fun LynxMediaViewerDialog(
    url: String,
    video: Boolean,
    onDismiss: () -> Unit,
) {
    // The id is always 0L and the kind is "video" or "image"; the list overload treats any kind
    // other than exactly "video" as an image.
    LynxMediaViewerDialog(
        items = listOf(MediaAttachmentDto(0L, kind = if (video) "video" else "image", url = url)),
        startIndex = 0,
        onDismiss = onDismiss,
    )
}

@Composable
fun LynxMediaViewerDialog(
    items: List<MediaAttachmentDto>,
    startIndex: Int,
    onDismiss: () -> Unit,
    allowSave: Boolean = true,
) {
    // Returns before any state is remembered, so an empty list draws nothing and never calls
    // onDismiss. It is also needed because `coerceIn(0, -1)` throws when lastIndex is -1.
    if (items.isEmpty()) return
    // The start page is clamped into range: with 3 items, startIndex 5 opens page 2 and -1 opens
    // page 0.
    val pagerState = rememberPagerState(
        initialPage = startIndex.coerceIn(0, items.lastIndex),
        pageCount = { items.size },
    )
    // Falls back to the first item if the pager reports a page beyond the list.
    val currentItem = items.getOrNull(pagerState.currentPage) ?: items.first()
    val url = currentItem.url
    val video = currentItem.kind == "video"
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // `saving` is not keyed, so it carries across page changes and blocks a new save until the
    // running one finishes.
    var saving by remember { mutableStateOf(false) }
    // Holds every url saved during this dialog's lifetime, so a page whose url was saved once
    // keeps showing the check icon.
    var savedOk by remember { mutableStateOf(setOf<String>()) }
    // Keyed by url, so moving to a page with a different url drops a pending error.
    var saveError by remember(url) { mutableStateOf(false) }
    val isSaved = savedOk.contains(url)

    // The early return backs up `enabled = !saving` on the button, since `save()` is also called
    // from the permission callback.
    fun save() {
        if (saving) return
        saving = true
        // Copies the current page's url and kind so the coroutine works on the page shown when
        // `save()` was called.
        val targetUrl = url
        val targetVideo = video
        scope.launch {
            val ok = saveMediaToGallery(context, targetUrl, targetVideo)
            if (ok) savedOk = savedOk + targetUrl
            // Both the flag reset and the error update run after saving ends. A success sets
            // `saveError` to false, which also clears an earlier error.
            saving = false
            saveError = !ok
        }
    }

    val storagePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            save()
        } else {
            // A denied permission shows the same alert as a failed save.
            saveError = true
        }
    }

    LynxFullScreenDialog(onDismiss, false) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart,
        ) {
            // Pages are keyed by url, plus how often that url appeared before, since pager keys must
            // be unique.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                key = { items.pagerKey(it) },
            ) { page ->
                val item = items[page]
                // A video page closes the dialog on swipe down. Other pages become zoomable images
                // up to 6x.
                if (item.kind == "video") {
                    LynxVideoPlayer(
                        url = item.url,
                        modifier = Modifier
                            .fillMaxSize()
                            .systemBarsPadding(),
                        onSwipeDown = onDismiss,
                    )
                } else {
                    // The description uses a 1-based number, so page 0 reads "Фотография 1".
                    ZoomableAsyncImage(
                        model = item.url,
                        contentDescription = "Фотография ${page + 1}",
                        modifier = Modifier
                            .fillMaxSize()
                            .systemBarsPadding(),
                        maxScale = 6f,
                    )
                }
            }
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                LynxIconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = LynxIcons.Default.arrowBack,
                        contentDescription = "Закрыть",
                        tint = Color.White,
                    )
                }
                // The counter is 1-based and is hidden for a single item, for example "2 / 5" on
                // page index 1 of five.
                if (items.size > 1) {
                    Text(
                        text = "${pagerState.currentPage + 1} / ${items.size}",
                        color = Color.White,
                        modifier = Modifier.padding(start = 8.dp),
                    )
                }
                // The weighted spacer pushes the save button to the right end of the bar.
                Spacer(Modifier.weight(1f))
                if (allowSave) {
                    LynxIconButton(
                        onClick = {
                            // Before Android 10 writing to the gallery needs the storage permission
                            val needsStoragePermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED
                            if (needsStoragePermission) {
                                // The result arrives in the launcher callback, which calls
                                // `save()` only if the permission is granted.
                                storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            } else {
                                save()
                            }
                        },
                        enabled = !saving,
                    ) {
                        // While saving, a small spinner replaces the icon and the button is
                        // disabled.
                        if (saving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Icon(
                                imageVector = if (isSaved) LynxIcons.Default.check else LynxIcons.Default.download,
                                contentDescription = if (isSaved) "Сохранено в галерею" else "Сохранить в галерею",
                                tint = Color.White,
                            )
                        }
                    }
                }
            }
            // Both dismissing the alert and pressing OK clear `saveError`. The alert also closes
            // when the page changes to another url.
            if (saveError) {
                AlertDialog(
                    onDismissRequest = { saveError = false },
                    confirmButton = {
                        TextButton(onClick = { saveError = false }) {
                            Text("OK")
                        }
                    },
                    title = {
                        Text("Ошибка")
                    },
                    text = {
                        Text("Не удалось сохранить в галерею")
                    },
                )
            }
        }
    }
}
