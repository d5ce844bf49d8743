/*
 * Renders the post composer sheet's body as a stateless composable: the text, media list, author
 * data and every callback come from the caller, which owns publishing and the close flow. The busy
 * flag locks cancel, publish, the text field and the gallery button together, so nothing can be
 * changed while a post is being sent. Thumbnails are drawn from previewItems, whereas the publish
 * check and the gallery label read the media list.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.components.AvatarView

/**
 * The body of CreatePostSheet: cancel and publish, the author, the text field, thumbnails of the
 * picked media (a tap opens the viewer at that item) and the gallery button. Publish is enabled
 * once there is text or media and nothing is being published.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun CreatePostSheetContent(
    busy: Boolean,
    text: String,
    onTextChange: (String) -> Unit,
    media: MutableState<List<Uri>>,
    onDismiss: () -> Unit,
    onPublish: () -> Unit,
    onRequestClose: () -> Unit,
    onConfirmDiscard: () -> Unit,
    previewItems: List<MediaAttachmentDto>,
    authorName: String,
    avatarUrl: String,
    onOpenPreviewViewer: (Int) -> Unit,
    onOpenGallery: () -> Unit,
    onDismissDiscardDialog: () -> Unit,
) {
    // statusBarsPadding keeps the header row below the system status bar when the sheet is drawn
    // full height.
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Cancel calls onRequestClose rather than onDismiss, so closing is left to the caller.
            TextButton(onRequestClose, enabled = !busy) { Text("Отмена") }
            Text("Новая публикация", Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // For example, text "  " with no media leaves publish disabled, while "  " with one
            // picked Uri enables it unless busy. CreatePostSendLabel(busy) returns content that is
            // invoked with this RowScope.
            Button(onPublish, enabled = !busy && (text.isNotBlank() || media.value.isNotEmpty())) { CreatePostSendLabel(busy)(this) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            AvatarView(authorName, avatarUrl, size = 40.dp, enablePreview = false)
            Text(authorName, Modifier.padding(start = 10.dp), fontWeight = FontWeight.SemiBold)
        }
        // The field is disabled while busy, so the text being published can't be edited during the
        // request.
        OutlinedTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Что нового?") },
            enabled = !busy,
            minLines = 3,
        )
        // When there are no preview items, the thumbnail row is not composed at all.
        if (previewItems.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each thumbnail is keyed by its url so it keeps its identity when the list
                // changes. Its index is what onOpenPreviewViewer receives.
                itemsIndexed(previewItems, key = { _, item -> item.url }) { index, item ->
                    AsyncImage(
                        model = item.url,
                        contentDescription = if (item.kind == "video") "Видео" else "Фото",
                        modifier = Modifier.size(96.dp).clip(RoundedCornerShape(12.dp)).clickable { onOpenPreviewViewer(index) },
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        // The label is built from the media state holder itself, so it reads the current list.
        OutlinedButton(onOpenGallery, enabled = !busy) { CreatePostMediaLabel(media)(this) }
    }
}
