/*
 * Renders a scrollable form for editing a post's text and its attached media, with an optional
 * preview of the result. The caller owns all state. Each control reads from the parameters and
 * reports user actions through callbacks, with media actions identified by the item's index in the
 * current list. The saving flag shows a progress readout and disables text entry, reordering,
 * removal and adding. When preview is true, the preview card is rebuilt from the current text and
 * media on each recomposition.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.data.PostDto

@Composable
internal fun editPostSheetContent(
    padding: PaddingValues,
    saving: Boolean,
    progress: Float,
    error: String?,
    text: String,
    onTextChange: (String) -> Unit,
    media: List<MediaAttachmentDto>,
    onRemoveMedia: (Int) -> Unit,
    onMoveLeft: (Int) -> Unit,
    onMoveRight: (Int) -> Unit,
    onPreview: () -> Unit,
    onOpenGallery: () -> Unit,
    realPost: PostDto,
    preview: Boolean
) {
    // The caller-supplied padding wraps the scroll container. The 16.dp padding is applied inside
    // it, so that spacing scrolls along with the content.
    Column(
        Modifier.fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
    ) {
                if (saving) {
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The fraction is scaled and truncated by toInt, so a progress of 0.456 reads
                    // as 45%.
                    Text("Сохранение ${(progress * 100).toInt()}%")
                }
                // Nothing is drawn while error is null.
                error?.let { err ->
                    Text(err, color = MaterialTheme.colorScheme.error)
                }
                // The field only shows the text it is given, so typed input appears only once the
                // caller feeds onTextChange's value back in as text.
                OutlinedTextField(
                    value = text,
                    onValueChange = onTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Текст") },
                    enabled = !saving,
                    minLines = 4
                )
                media.forEachIndexed { index, m ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // Any item's label button calls the same onPreview, whatever the index.
                        // The label shows the 1-based position, the kind and the first 8
                        // characters of the id's string form.
                        TextButton(
                            onClick = onPreview,
                            enabled = !saving
                        ) { Text("${index + 1}. ${m.kind} ${m.id.toString().take(8)}") }
                        // With three items, index 0 cannot move up and index 2 cannot move down. A
                        // single item can move neither way.
                        TextButton(
                            onClick = { onMoveLeft(index) },
                            enabled = !saving && index > 0
                        ) { Text("↑") }
                        TextButton(
                            onClick = { onMoveRight(index) },
                            enabled = !saving && index < media.lastIndex
                        ) { Text("↓") }
                        TextButton(
                            onClick = { onRemoveMedia(index) },
                            enabled = !saving
                        ) { Text("✕") }
                    }
                }
                Row {
                    // Adding is blocked once the list holds 10 items.
                    TextButton(
                        onClick = onOpenGallery,
                        enabled = !saving && media.size < 10
                    ) { Text("Добавить фото/видео") }
                    // Unlike the other controls, this button stays enabled while saving.
                    TextButton(
                        onClick = onPreview
                    ) { Text("Превью") }
                }
                // Only the content and media fields are overridden. The first attachment fills the
                // single-media fields, so mediaId and mediaKind become null when the list is
                // empty. All other fields keep realPost's values.
                if (preview) {
                    // The post as it would look with the edited text and media; actions are inert here
                    val previewPost = realPost.copy(
                        content = text,
                        mediaUrls = media,
                        mediaId = media.firstOrNull()?.id,
                        mediaKind = media.firstOrNull()?.kind,
                        mediaUrl = media.firstOrNull()?.url ?: ""
                    )
                    PostCard(
                        post = previewPost,
                        onLikeClick = {},
                        onCommentClick = {},
                        onShareClick = { _ -> }
                    )
                }
        }
}
