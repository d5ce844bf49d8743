/*
 * Shows a full-screen dialog for writing a post: draft text and chosen media URIs live in saveable
 * state, preview attachments are built from the URIs, and everything goes to
 * CreatePostSheetContent. Close requests go through close(), which ignores them while busy,
 * dismisses an empty draft at once and otherwise raises a discard prompt. The gallery picker and
 * the media viewer sit inside the same dialog; the picker gets the same mediaState holder as the
 * content, and the viewer reads the built previews.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.components.LynxFullScreenDialog
import com.ralronia.app.ui.components.LynxGalleryPicker
import com.ralronia.app.ui.components.LynxMediaViewerDialog

@Composable
fun CreatePostSheet(
    busy: Boolean,
    onDismiss: () -> Unit,
    onPublish: (text: String, media: List<Uri>) -> Unit,
    authorName: String = "Вы",
    avatarUrl: String = "",
    initialMedia: List<Uri> = emptyList(),
) {
    var text by rememberSaveable { mutableStateOf("") }
    // Uri has no default saver, so the list is stored as strings and parsed back. initialMedia
    // seeds only the first composition; later changes to that argument are ignored.
    val mediaState = rememberSaveable(stateSaver = listSaver(save = { u -> u.map { it.toString() } }, restore = { l -> l.map { Uri.parse(it) } })) { mutableStateOf(initialMedia) }
    var media by mediaState
    // These flags use plain remember, so an open picker, discard prompt or viewer is lost when the
    // activity is recreated, while text and media survive.
    var galleryOpen by remember { mutableStateOf(false) }
    val discardOpenState = remember { mutableStateOf(false) }
    var discardOpen by discardOpenState
    var viewerIndex by remember { mutableStateOf<Int?>(null) }
    val ctx = LocalContext.current
    // Keyed on media, so previews rebuild only when the list changes. Each id is the list index,
    // and kind comes from the MIME type: "video/mp4" gives "video", while a null type becomes an
    // empty string and gives "image".
    val previewItems = remember(media) {
        media.mapIndexed { i, uri ->
            val t = ctx.contentResolver.getType(uri).orEmpty()
            MediaAttachmentDto(
                id = i.toLong(),
                kind = if (t.startsWith("video/")) "video" else "image",
                url = uri.toString(),
            )
        }
    }

    // Closing a non-empty draft asks for confirmation first; nothing happens while publishing.
    fun close() {
        // busy is checked first, so even an empty draft stays open during publishing.
        when {
            busy -> Unit
            text.isBlank() && media.isEmpty() -> onDismiss()
            else -> discardOpen = true
        }
    }

    LynxFullScreenDialog(
        onDismissRequest = { close() },
        false,
    ) {
        Surface(color = MaterialTheme.colorScheme.background) {
            // The lambda hands onPublish a copy of the current list. onDismiss is passed straight
            // through and skips the confirmation.
            CreatePostSheetContent(
                busy = busy,
                text = text,
                onTextChange = { text = it },
                media = mediaState,
                onDismiss = onDismiss,
                onPublish = { onPublish(text, media.toList()) },
                onRequestClose = ::close,
                onConfirmDiscard = { discardOpen = false; onDismiss() },
                previewItems = previewItems,
                authorName = authorName,
                avatarUrl = avatarUrl,
                onOpenPreviewViewer = { i -> viewerIndex = i },
                onOpenGallery = { galleryOpen = true },
                onDismissDiscardDialog = { discardOpen = false },
            )
        }
        if (discardOpen) {
            AlertDialog(
                onDismissRequest = { discardOpen = false },
                title = { Text("Сбросить пост?") },
                text = {
                    Text("Текст и вложения не сохранятся. Закрыть?")
                },
                confirmButton = CreatePostDismissButton(onDismiss),
                dismissButton = CreatePostDiscardButton(discardOpenState),
            )
        }
        LynxGalleryPicker(
            visible = galleryOpen,
            onDismiss = { galleryOpen = false },
            onSelected = CreatePostMediaPick(mediaState),
            onSelectedMany = CreatePostSheetMediaSelected(mediaState),
            initialSelection = media,
        )
        // The viewer opens only once an index is set and at least one preview exists.
        viewerIndex?.let { start ->
            if (previewItems.isNotEmpty()) {
                LynxMediaViewerDialog(
                    items = previewItems,
                    startIndex = start,
                    onDismiss = { viewerIndex = null },
                    false,
                )
            }
        }
    }
}
