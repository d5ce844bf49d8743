package com.ralronia.app.ui.components

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.MediaAttachmentDto
import com.ralronia.app.ui.icons.LynxIcons

@Composable
fun ChatAttachmentReview(
    initial: List<Uri>,
    onDismiss: () -> Unit,
    onSend: (List<Uri>, caption: String) -> Unit,
) {
    // Keyed on initial, so a new initial list discards removals made here. toList gives a separate
    // list for local edits.
    var selected by remember(initial) { mutableStateOf(initial.toList()) }
    var caption by remember { mutableStateOf("") }
    var viewerIndex by remember { mutableStateOf<Int?>(null) }
    val context = LocalContext.current
    // Recomputed whenever the selection changes, so ids are list positions and shift after a
    // removal. A null MIME type becomes empty and is treated as an image.
    val photos = remember(selected) {
        selected.mapIndexed { i, uri ->
            val type = context.contentResolver.getType(uri).orEmpty()
            MediaAttachmentDto(
                i.toLong(),
                if (type.startsWith("video/")) "video" else "image",
                uri.toString(),
            )
        }
    }

    LynxFullScreenDialog(onDismiss, false) {
        Surface(color = MaterialTheme.colorScheme.background) {
            Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
                Row(
                    Modifier.fillMaxWidth().padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    LynxIconButton(onClick = onDismiss) { Icon(LynxIcons.Default.Back, "Назад") }
                    val title = if (photos.firstOrNull()?.kind == "video") "Видео" else "Фотографии · ${photos.size}"
                    Text(
                        title,
                        Modifier.weight(1f).padding(start = 8.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // The enabled check matters only when initial is empty, since removals always
                    // leave at least one item.
                    Button(
                        onClick = { onSend(selected.toList(), caption) },
                        enabled = selected.isNotEmpty(),
                        shape = RoundedCornerShape(50),
                    ) { Text("Отправить") }
                }

                Column(
                    Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
                ) {
                    // Only the first item decides video mode. A selection whose first item is a
                    // video shows just that player, not the album.
                    if (photos.firstOrNull()?.kind == "video") {
                        LynxVideoPlayer(photos.first().url, Modifier.fillMaxWidth(), autoplay = true)
                    } else {
                        LynxPhotoAlbum(items = photos, onOpen = { viewerIndex = it })
                    }
                    photos.forEachIndexed { index, _ ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                if (photos.size == 1 && photos.first().kind == "video") "Видео" else "Фото ${index + 1}",
                                Modifier.weight(1f),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Removal is offered only while more than one item remains, so this
                            // list can never empty the selection itself.
                            if (photos.size > 1) {
                                LynxIconButton(onClick = { selected = selected.filterIndexed { i, _ -> i != index } }) {
                                    Icon(LynxIcons.Default.Close, "Убрать фото ${index + 1}", Modifier.size(18.dp))
                                }
                            }
                        }
                    }
                }

                OutlinedTextField(
                    value = caption,
                    onValueChange = { caption = it.take(4000) },
                    placeholder = { Text("Добавьте подпись") },
                    maxLines = 4,
                    shape = RoundedCornerShape(24.dp),
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                )
            }
        }

        viewerIndex?.let { index ->
            if (photos.isNotEmpty()) {
                LynxMediaViewerDialog(photos, index, onDismiss = { viewerIndex = null }, false)
            }
        }
    }
}
