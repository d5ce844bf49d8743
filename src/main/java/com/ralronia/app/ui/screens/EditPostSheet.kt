/*
 * Shows a full-screen editor for an existing post's text and media attachments and saves the edits
 * through the application-wide view model. Text and the attachment list are local state seeded
 * from the post; the gallery picker appends items, the grid removes them, and a reset button
 * restores the post's stored attachments. Saving runs in a coroutine kept in saveJob so the
 * top-bar button can cancel it. While saving is true, dismissal is blocked and upload progress is
 * shown; on success the sheet closes, otherwise it stays open with an error line.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralronia.app.RalroNiaApplication
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.attachments
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxMediaGrid
import com.ralronia.app.ui.components.LynxMediaPreviewSheet
import com.ralronia.app.ui.theme.LynxTextMuted
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPostSheet(
    post: PostDto,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // The view model is reached by casting the application context, so this only works when the
    // app's Application class is RalroNiaApplication.
    val viewModel = (context.applicationContext as RalroNiaApplication).appViewModel

    val scope = rememberCoroutineScope()
    // Keyed on post.id, so the draft text and media are reseeded from the post whenever a
    // different post is passed in; the flags below are not keyed and carry over.
    var text by remember(post.id) { mutableStateOf(post.text) }
    var media by remember(post.id) { mutableStateOf(post.attachments()) }

    var showGallery by remember { mutableStateOf(false) }
    var showPreview by remember { mutableStateOf(false) }

    var uploadProgress by remember { mutableFloatStateOf(0f) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var saveJob by remember { mutableStateOf<Job?>(null) }

    // Used for outside or back dismissal so the dialog cannot close while an upload is in flight;
    // the explicit cancel button handles that case instead.
    fun safeDismiss() {
        if (!saving) onDismiss()
    }

    // Picked items get temporary negative ids until they are uploaded; the list is kept unique by url and capped at 10.
    fun append(uris: List<Uri>) {
        // The minus applies after coerceAtLeast, so every temporary id is at most -1; adding the
        // index keeps ids distinct within one batch picked in the same nanosecond.
        val added = uris.mapIndexed { i, u ->
            MediaAttachmentDto(
                id = -(System.nanoTime() + i).coerceAtLeast(1L),
                kind = if (context.contentResolver.getType(u)?.startsWith("video/") == true) {
                    "video"
                } else {
                    "image"
                },
                url = u.toString(),
            )
        }
        // Existing entries come first, so a re-picked url keeps its old position and id, and items
        // past the tenth are silently dropped.
        media = (media + added)
            .distinctBy { it.url }
            .take(10)
    }

    LynxFullScreenDialog(onDismissRequest = ::safeDismiss) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Редактировать пост") },
                    navigationIcon = {
                        TextButton(
                            onClick = {
                                if (saving) {
                                    // Cancelling the job raises CancellationException inside the
                                    // save coroutine, whose handler clears saving and records the
                                    // cancelled message.
                                    saveJob?.cancel()
                                } else {
                                    onDismiss()
                                }
                            },
                        ) {
                            Text(if (saving) "Прервать" else "Отмена")
                        }
                    },
                    actions = {
                        TextButton(
                            enabled = !saving && (text.isNotBlank() || media.isNotEmpty()),
                            onClick = {
                                val job = scope.launch {
                                    // The state is reset inside the coroutine, so a failed earlier
                                    // attempt's error and progress are cleared before the new
                                    // upload starts.
                                    saving = true
                                    error = null
                                    uploadProgress = 0f
                                    try {
                                        // Stored attachments keep their ids; picked ones
                                        // (negative ids) are uploaded first.
                                        viewModel.savePostMediaEdit(post.id, text, media) { p ->
                                            uploadProgress = p
                                        }
                                        // saving must be false before onDismiss, because the
                                        // sheet's own dismissal paths check it.
                                        saving = false
                                        onDismiss()
                                    } catch (e: CancellationException) {
                                        saving = false
                                        error = "Отменено"
                                        // Rethrown so the coroutine finishes as cancelled rather
                                        // than as completed normally.
                                        throw e
                                    } catch (t: Throwable) {
                                        // A failure with no message falls back to a generic label;
                                        // the dialog stays open so the user can retry.
                                        error = t.message ?: "Ошибка"
                                        saving = false
                                    }
                                }
                                saveJob = job
                            },
                        ) {
                            Text("Сохранить")
                        }
                    },
                )
            },
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Текст") },
                )
                // The progress value is treated as a fraction: for example 0.456 draws the bar
                // just under half full and the label reads 45 percent after truncation.
                if (saving) {
                    LinearProgressIndicator(
                        progress = { uploadProgress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text("Отправка: ${(uploadProgress * 100).toInt()}%")
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

                val p = post
                // Attachments with a null id count as 0 and are dropped, so only stored
                // attachments with positive ids survive a reset.
                val existingNonNull = p.attachments().filter { (it.id ?: 0) > 0 }
                Text("Превью", color = LynxTextMuted, style = MaterialTheme.typography.labelLarge)
                // Removal drops every entry equal to the tapped one, so stored and newly picked
                // items are removed the same way.
                LynxMediaGrid(
                    media = media,
                    isVideo = { a -> a.kind.equals("video", ignoreCase = true) },
                    onRemove = { a ->
                        media = media.filterNot { it == a }
                    },
                    emptyLabel = "Фото отсутствуют",
                )

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    OutlinedButton(
                        onClick = { showPreview = true },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Предпросмотр")
                    }
                    // Reset discards all picked items and brings back any stored ones removed
                    // earlier, and it also clears the last error.
                    OutlinedButton(
                        onClick = {
                            media = existingNonNull
                            error = null
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        Text("Сбросить")
                    }
                }

                OutlinedButton(
                    onClick = { showGallery = true },
                    enabled = !saving,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The counter reflects the cap enforced in append, for example 7/10 after
                    // three picks on a post with four stored items.
                    Text("Добавить фото/видео (${media.size}/10)")
                }
            }

            LynxMediaPreviewSheet(
                show = showPreview,
                media = media,
                isVideo = { a -> a.kind.equals("video", ignoreCase = true) },
                onDismiss = { showPreview = false },
            )
        }

        LynxGalleryPicker(
            visible = showGallery,
            onDismiss = { showGallery = false },
            onSelected = lambda@{ item ->
                if (media.size >= 10) return@lambda
                append(listOf(item.uri))
            },
            onSelectedMany = { items ->
                append(items.map { it.uri })
            },
        )
    }
}
