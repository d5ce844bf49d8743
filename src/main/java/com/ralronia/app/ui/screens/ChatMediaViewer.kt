/*
 * Shows a chat's media messages full screen, one at a time, with the index, zoom, pan, drag and
 * save flags all kept as remembered state inside ChatMediaViewer and passed to the gesture, layer,
 * strip and action helpers. The item at the current index is first swapped for its on-device copy
 * by chatMediaOnDevice. If that load fails, an error text replaces the media and share and save
 * are disabled. Saving runs through chatMediaViewerSave, and the storage-permission callback uses
 * it for the item parked in pendingSave. The small getters and setters at the end each read or
 * write one state holder.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.SECURE_MESSAGE_OFFSET
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.components.saveMediaToGallery
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A chat's media full screen: a photo zooms and pans, a swipe or the thumbnail strip moves between
 * items; the top bar shares the item or saves it to the gallery.
 */
@Composable
internal fun ChatMediaViewer(items: List<MessageDto>, startIndex: Int, onDismiss: () -> Unit) {
    // An empty list returns before any state is remembered, so items.lastIndex below is at least 0
    // and every coerceIn gets a valid range.
    if (items.isEmpty()) return
    val context = LocalContext.current
    val viewerScope = rememberCoroutineScope()
    // The start index is clamped once, so with 5 items a startIndex of 9 opens item 4 and -1 opens
    // item 0. The remember has no key, so a later change of startIndex is not picked up.
    val index = remember { mutableIntStateOf(startIndex.coerceIn(0, items.lastIndex)) }
    val scale = remember { mutableFloatStateOf(1f) }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    // Horizontal drag distance, handed to chatMediaViewerHorizontalDrag together with scale and
    // index.
    val dragX = remember { mutableFloatStateOf(0f) }
    // saving disables the save button and blocks a second save, saved feeds the button's check
    // state, and saveFailed opens the error dialog at the end.
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val saveFailed = remember { mutableStateOf(false) }
    // Holds the item waiting for the storage-permission answer, because the launcher callback only
    // receives the granted flag.
    val pendingSave = remember { mutableStateOf<MessageDto?>(null) }
    val storagePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val item = pendingSave.value
        // Cleared before acting, so a later answer with nothing pending neither saves nor reports
        // a failure.
        pendingSave.value = null
        // Granted with an item saves it, and denied with an item shows the save error. No pending
        // item does nothing in either case.
        if (granted && item != null) chatMediaViewerSave(viewerScope, context, saving, saved, saveFailed, item) else if (item != null) saveFailed.value = true
    }
    // Another item starts unzoomed and not yet saved.
    LaunchedEffect(index.intValue) {
        // Keyed on the index, this runs on first composition and on every item change. saveFailed
        // is left alone, so an open error dialog survives a swipe.
        scale.floatValue = 1f
        offsetX.floatValue = 0f
        offsetY.floatValue = 0f
        saved.value = false
    }
    // Clamped again because items can shrink while index keeps its old value; index 4 against a
    // list now of 3 shows item 2.
    val listed = items[index.intValue.coerceIn(0, items.lastIndex)]
    // An end-to-end encrypted item is shown, shared and saved from its decrypted copy on this device.
    val loadFailed = remember(listed.id) { mutableStateOf(false) }
    // produceState starts with the listed message so something shows at once, then replaces it
    // with the on-device copy. Keyed on the id, it restarts for each item and its coroutine is
    // cancelled when the item changes.
    val item by produceState(listed, listed.id) {
        try {
            value = chatMediaOnDevice(context, listed)
        } catch (e: CancellationException) {
            // Rethrown so that leaving an item stops its load instead of marking it as failed.
            throw e
        } catch (e: Exception) {
            // Any other error keeps the listed message as the value but flags the load, which
            // swaps the media for the error text and disables share and save.
            loadFailed.value = true
        }
    }
    LynxFullScreenDialog(onDismiss, backgroundColor = Color.Black) {
        Box(
            Modifier.fillMaxSize().background(Color.Black).pointerInput(items) {
                chatMediaViewerHorizontalDrag(items, scale, dragX, index)
            },
        ) {
            // A failed load wins over the media kind, so nothing tries to render the undecrypted
            // item.
            if (loadFailed.value) {
                Text(LynxLocale.tr("Не удалось загрузить", "Could not load"), color = Color.White, modifier = Modifier.align(Alignment.Center))
            } else if (item.kind == "photo") {
                // Only kind photo uses the zoomable image; every other kind goes to the video
                // player below. Its gesture input is keyed on the index so it restarts per item,
                // matching the zoom and pan reset above.
                AsyncImage(
                    model = item.media_url,
                    contentDescription = LynxLocale.tr("Фото", "Photo"),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize()
                        .pointerInput(index.intValue) { chatMediaViewerTransformGestures(scale, offsetX, offsetY) }
                        .graphicsLayer(ChatMediaViewerGraphicsLayer(scale, offsetX, offsetY)),
                )
            } else {
                // The player's swipe down is wired to onDismiss, so it closes the whole viewer
                // rather than just the video.
                LynxVideoPlayer(url = item.media_url, modifier = Modifier.fillMaxSize(), onSwipeDown = onDismiss)
            }
            // The top bar is drawn over the media inside the same Box, aligned to the top start.
            Row(Modifier.fillMaxWidth().align(Alignment.TopStart).padding(4.dp)) {
                LynxIconButton(onDismiss) { Icon(LynxIcons.Default.close, LynxLocale.tr("Закрыть", "Close"), tint = Color.White) }
                Spacer(Modifier.weight(1f))
                // Share gets item, which is the on-device copy once the load has finished and the
                // listed message before that.
                LynxIconButton(ChatMediaShareAction(this, item, context), enabled = !loadFailed.value) {
                    Icon(LynxIcons.Default.share, "Поделиться", tint = Color.White)
                }
                // Disabled while a save runs or after a failed load; the button content switches
                // between spinner and check from saving and saved.
                LynxIconButton(
                    ChatMediaViewerSaveAction(context, item, storagePermission, pendingSave, viewerScope, saving, saved, saveFailed),
                    enabled = !saving.value && !loadFailed.value,
                    icon = { ChatMediaSaveButtonContent(saving, saved)() },
                )
            }
            // The thumbnail strip is shown only for two or more items, and it is handed index so a
            // pick goes through the same reset effect as a swipe.
            if (items.size > 1) {
                LazyRow(
                    Modifier.align(Alignment.BottomCenter).padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) { ChatMediaThumbnailStrip(items, index)(this) }
            }
        }
    }
    // Composed after the full-screen dialog; both the dismiss request and OK use
    // ChatMediaViewerResetSaveFailed on saveFailed.
    if (saveFailed.value) {
        AlertDialog(
            onDismissRequest = ChatMediaViewerResetSaveFailed(saveFailed),
            confirmButton = { TextButton(onClick = ChatMediaViewerResetSaveFailed(saveFailed)) { Text("OK") } },
            text = { Text(LynxLocale.tr("Не удалось сохранить", "Could not save")) },
        )
    }
}

/** The message with its media on this device: an end-to-end encrypted one is downloaded and decrypted first. */
internal suspend fun chatMediaOnDevice(context: Context, item: MessageDto): MessageDto =
    if (item.id < SECURE_MESSAGE_OFFSET) item else SecureMessages[SessionStore(context)].ensureMedia(item.id)

/** Saves [item] to the gallery, showing the spinner while it runs and the check once it is there. */
internal fun chatMediaViewerSave(
    viewerScope: CoroutineScope,
    context: Context,
    saving: MutableState<Boolean>,
    saved: MutableState<Boolean>,
    saveFailed: MutableState<Boolean>,
    item: MessageDto,
) {
    // A save already running is ignored, so a double tap launches only one job.
    if (saving.value) return
    // Set before the launch so a second call in the same frame already sees it.
    saving.value = true
    viewerScope.launch {
        // The flag passed is true for every kind other than photo.
        val ok = saveMediaToGallery(context, item.media_url, item.kind != "photo")
        // One result sets saved and saveFailed as opposites, so a success clears an earlier
        // failure flag and a failure clears the check.
        saving.value = false
        saved.value = ok
        saveFailed.value = !ok
    }
}

/**
 * Each helper from here to the end reads or writes exactly one state holder and does nothing else.
 */
internal fun chatMediaViewerSetPendingSave(pendingSave: MutableState<MessageDto?>, item: MessageDto?) {
    pendingSave.value = item
}

internal fun chatMediaViewerSetSaveFailed(saveFailed: MutableState<Boolean>, value: Boolean) {
    saveFailed.value = value
}

internal fun chatMediaViewerSelectedThumbnailIndex(index: MutableIntState): Int = index.intValue

internal fun chatMediaViewerSelectThumbnail(index: MutableIntState, value: Int) {
    index.intValue = value
}

internal fun chatMediaViewerSaving(saving: MutableState<Boolean>): Boolean = saving.value

internal fun chatMediaViewerSaved(saved: MutableState<Boolean>): Boolean = saved.value

internal fun chatMediaViewerIndex(index: MutableIntState): Int = index.intValue

internal fun chatMediaViewerSetIndex(index: MutableIntState, value: Int) {
    index.intValue = value
}

/**
 * A scale of 1 is the unzoomed photo, the value the index effect restores.
 */
internal fun chatMediaViewerScale(scale: MutableFloatState): Float = scale.floatValue

internal fun chatMediaViewerSetScale(scale: MutableFloatState, value: Float) {
    scale.floatValue = value
}

internal fun chatMediaViewerOffsetX(offsetX: MutableFloatState): Float = offsetX.floatValue

internal fun chatMediaViewerSetOffsetX(offsetX: MutableFloatState, value: Float) {
    offsetX.floatValue = value
}

internal fun chatMediaViewerOffsetY(offsetY: MutableFloatState): Float = offsetY.floatValue

internal fun chatMediaViewerSetOffsetY(offsetY: MutableFloatState, value: Float) {
    offsetY.floatValue = value
}

internal fun chatMediaViewerDragX(dragX: MutableFloatState): Float = dragX.floatValue

internal fun chatMediaViewerSetDragX(dragX: MutableFloatState, value: Float) {
    dragX.floatValue = value
}
