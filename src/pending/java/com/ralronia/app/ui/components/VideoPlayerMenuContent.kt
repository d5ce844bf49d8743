/*
 * Renders the video player's overflow dropdown. Its items either hand off to optional caller
 * callbacks or run export and sharing work on the given coroutine scope, and every item closes the
 * menu by setting moreMenu to false. The save, photos, share and frame items set exportBusy before
 * launching and clear it in finally, so they stay disabled while one job runs. Failures write one
 * generic message into exportError. Most optional callbacks decide whether their item appears at
 * all.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Forward
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * All state holders belong to the caller. This function only reads and writes them, so opening the
 * menu and reacting to busy, error and success values happen outside it.
 */
@Composable
private fun VideoPlayerOverflowMenu(
    controller: LynxVideoController,
    context: Context,
    url: String?,
    moreMenu: MutableState<Boolean>,
    playing: MutableState<Boolean>,
    exportBusy: MutableState<Boolean>,
    exportError: MutableState<String?>,
    exportSuccess: MutableState<String?>,
    scope: CoroutineScope,
    onPip: (() -> Unit)?,
    onShowInChat: (() -> Unit)?,
    onReply: (() -> Unit)?,
    onForward: (() -> Unit)?,
    onDelete: (() -> Unit)?,
    onSearch: (() -> Unit)?,
) {
    // Visibility follows moreMenu directly, and a dismiss request simply sets it back to false.
    LynxDropdownMenu(
        expanded = moreMenu.value,
        onDismissRequest = { moreMenu.value = false },
    ) {
        // The search item appears only when a search callback is supplied, and it closes the menu
        // before invoking it.
        if (onSearch != null) {
            LynxMenuItem(
                leading = { LynxLeadingIconCircle { Icon(LynxLabIcons.Search, contentDescription = null, modifier = Modifier.size(20.dp)) } },
                title = "Поиск в чате",
                onClick = { moreMenu.value = false; onSearch.invoke() },
            )
        }
        // Busy is set synchronously inside the click, so the export items are disabled on the next
        // recomposition even before the coroutine starts running.
        LynxMenuItem(
            leading = { LynxLeadingIconCircle { Icon(Icons.Default.Download, contentDescription = null, modifier = Modifier.size(20.dp)) } },
            title = "Сохранить",
            onClick = {
                moreMenu.value = false
                exportBusy.value = true
                scope.launch {
                    try {
                        // A null or blank url skips the export silently. No success or error text
                        // is set, and busy is still cleared.
                        if (!url.isNullOrBlank()) {
                            exportVideoToRalroNia(context, url)
                            // This line runs only if exportVideoToRalroNia returned without
                            // throwing.
                            exportSuccess.value = "Видео сохранено в Movies/RalroNia"
                        }
                    } catch (e: Exception) {
                        // Every caught exception maps to this same user-facing text, whatever its
                        // type.
                        exportError.value = "Не удалось выполнить действие. Проверьте загрузку видео и доступ к файлам."
                    } finally {
                        // The finally block clears busy after success, failure and a skipped
                        // export alike, which re-enables the export items.
                        exportBusy.value = false
                    }
                }
            },
            enabled = !exportBusy.value,
        )
        LynxMenuItem(
            leading = { LynxLeadingIconCircle { Icon(Icons.Default.Image, contentDescription = null, modifier = Modifier.size(20.dp)) } },
            title = "В фотографии",
            onClick = {
                moreMenu.value = false
                exportBusy.value = true
                scope.launch {
                    try {
                        // Unlike saving, exporting to photos sets no success message, so a
                        // successful run only clears busy.
                        if (!url.isNullOrBlank()) exportVideoToPhotos(context, url)
                    } catch (e: Exception) {
                        exportError.value = "Не удалось выполнить действие. Проверьте загрузку видео и доступ к файлам."
                    } finally {
                        exportBusy.value = false
                    }
                }
            },
            enabled = !exportBusy.value,
        )
        // This item is never disabled by exportBusy because it launches no coroutine work.
        LynxMenuItem(
            leading = { LynxLeadingIconCircle { Icon(Icons.Default.PictureInPictureAlt, contentDescription = null, modifier = Modifier.size(20.dp)) } },
            title = "В смартфоне (PiP)",
            onClick = {
                moreMenu.value = false
                if (onPip != null) {
                    // A caller-supplied PiP handler takes precedence over the built-in system PiP
                    // path.
                    onPip.invoke()
                } else {
                    // Without a handler, system PiP is opened with the controller's current
                    // position and volume.
                    if (!url.isNullOrBlank()) openSystemPictureInPicture(context, url, controller.currentPositionMs, controller.volume)
                    // playing is set to true even when the url is blank and no PiP was opened.
                    playing.value = true
                }
            },
        )
        if (onShowInChat != null) {
            LynxMenuItem(
                leading = { LynxLeadingIconCircle { Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(20.dp)) } },
                title = "Показать в чате",
                onClick = { moreMenu.value = false; onShowInChat.invoke() },
            )
        }
        if (onReply != null) {
            LynxMenuItem(
                leading = { LynxLeadingIconCircle { Icon(Icons.Default.Reply, contentDescription = null, modifier = Modifier.size(20.dp)) } },
                title = "Ответить",
                onClick = { moreMenu.value = false; onReply.invoke() },
            )
        }
        // Unlike the save and photos items, this item passes url through without a blank check, so
        // shareCurrentVideo receives null or blank values as they are.
        LynxMenuItem(
            leading = { LynxLeadingIconCircle { Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(20.dp)) } },
            title = "В приложения",
            onClick = {
                moreMenu.value = false
                exportBusy.value = true
                scope.launch {
                    try {
                        shareCurrentVideo(context, url)
                    } catch (e: Exception) {
                        exportError.value = "Не удалось выполнить действие. Проверьте загрузку видео и доступ к файлам."
                    } finally {
                        exportBusy.value = false
                    }
                }
            },
            enabled = !exportBusy.value,
        )
        // The frame is captured in the click handler before the coroutine launches, so it is the
        // picture at the moment of the tap. The item is enabled only when no export is running and
        // the controller reports prepared.
        LynxMenuItem(
            leading = { LynxLeadingIconCircle { Icon(Icons.Default.Image, contentDescription = null, modifier = Modifier.size(20.dp)) } },
            title = "Кадр в приложения",
            onClick = {
                val frame = controller.frameBitmap()
                moreMenu.value = false
                exportBusy.value = true
                scope.launch {
                    try {
                        // A null frame means nothing is shared and no error is shown.
                        if (frame != null) { shareFrameBitmap(context, frame) }
                    } catch (e: Exception) {
                        exportError.value = "Не удалось выполнить действие. Проверьте загрузку видео и доступ к файлам."
                    } finally {
                        exportBusy.value = false
                    }
                }
            },
            enabled = !exportBusy.value && controller.prepared,
        )
        // Forward and delete, like search, reply and show-in-chat, appear only when their
        // callbacks are non-null.
        if (onForward != null) {
            LynxMenuItem(
                leading = { LynxLeadingIconCircle { Icon(Icons.Default.Forward, contentDescription = null, modifier = Modifier.size(20.dp)) } },
                title = "Переслать",
                onClick = { moreMenu.value = false; onForward.invoke() },
            )
        }
        if (onDelete != null) {
            LynxMenuItem(
                leading = { LynxLeadingIconCircle { Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(20.dp)) } },
                title = "Удалить",
                onClick = { moreMenu.value = false; onDelete.invoke() },
            )
        }
    }
}
