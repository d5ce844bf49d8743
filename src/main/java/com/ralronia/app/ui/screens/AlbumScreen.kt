/*
 * Shows one album as a three-column photo grid, or a placeholder text when it holds no items,
 * under a top bar whose upload and menu actions appear only when own is true. Every change is sent
 * out through the callbacks: the picker, the rename dialog and the two confirmation dialogs keep
 * only local show or hide flags. Their shared rule is to clear the flag first and then call the
 * callback. The photo delete dialog is driven by a long state that is also handed to the grid
 * content builder.
 */
package com.ralronia.app.ui.screens

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralronia.app.data.AlbumDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.components.LynxGalleryPicker

/**
 * The screen holds no album data of its own: album and items come from the caller and are shown as
 * given, so the caller must pass new values for any change to appear.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumScreen(
    album: AlbumDto,
    items: List<MediaUploadResponse>,
    own: Boolean,
    onBack: () -> Unit,
    onUpload: (Uri) -> Unit,
    onDeleteMedia: (Long) -> Unit,
    onOpenMedia: (MediaUploadResponse, Boolean) -> Unit,
    onUpdateAlbum: (Long, String?, String?) -> Unit,
    onDeleteAlbum: (Long) -> Unit,
) {
    // The system back gesture calls the same onBack as the arrow in the top bar.
    BackHandler(onBack = onBack)
    // Zero means no photo delete is pending. The state holder itself, not its value, is passed to
    // AlbumScreenGridContent, so a value written there shows the dialog below.
    val deleteIdState = remember { mutableLongStateOf(0L) }
    var deleteId by deleteIdState
    var menuOpen by remember { mutableStateOf(false) }
    var deleteAlbumConfirm by remember { mutableStateOf(false) }
    var galleryOpen by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(album.name) },
                navigationIcon = { IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) } },
                actions = {
                    if (own) {
                        // Only opens the picker; the upload itself runs in the picker's
                        // onSelected.
                        IconButton({ galleryOpen = true }) { Icon(Icons.Default.Photo, "Пикер альбома") }
                        // The Box gives the DropdownMenu an anchor, so the menu opens at the
                        // overflow button.
                        Box {
                            IconButton({ menuOpen = true }) { Icon(Icons.Default.MoreVert, "Меню альбома") }
                            DropdownMenu(menuOpen, { menuOpen = false }) {
                                // Each menu item closes the menu before raising its dialog, so the
                                // menu and a dialog are never shown together.
                                DropdownMenuItem(
                                    text = { Text("Переименовать") },
                                    leadingIcon = { Icon(Icons.Default.Edit, null) },
                                    onClick = {
                                        menuOpen = false
                                        renameOpen = true
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("Удалить альбом") },
                                    leadingIcon = { Icon(Icons.Default.Delete, null) },
                                    onClick = {
                                        menuOpen = false
                                        deleteAlbumConfirm = true
                                    },
                                )
                            }
                        }
                    }
                },
            )
        },
    ) { pad ->
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                Text("В альбоме пока нет фотографий", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // The grid fills the Scaffold body, and the padding keeps it below the top bar.
            LazyVerticalGrid(
                GridCells.Fixed(3),
                Modifier.fillMaxSize().padding(pad),
                content = AlbumScreenGridContent(items, onOpenMedia, own, deleteIdState),
            )
        }
    }

    // The picker is always composed and shown or hidden through galleryOpen. It offers images
    // only. onSelected does not reset galleryOpen, so the picker stays open after a choice until
    // onDismiss runs.
    LynxGalleryPicker(
        visible = galleryOpen,
        allowImages = true,
        allowVideos = false,
        onDismiss = { galleryOpen = false },
        onSelected = { s -> onUpload(s.uri) },
    )

    // Renaming edits the name and who sees the album.
    if (renameOpen) {
        // The dialog starts from the current name and visibility. Its result closes it first and
        // then goes to onUpdateAlbum, together with album.id.
        AlbumDialog("Альбом", album.name, album.visibility, { renameOpen = false }) { name, visibility ->
            renameOpen = false
            onUpdateAlbum(album.id, name, visibility)
        }
    }

    // Both dismiss paths and the confirm button clear the flag, and only the confirm button calls
    // onDeleteAlbum.
    if (deleteAlbumConfirm) {
        AlertDialog(
            onDismissRequest = { deleteAlbumConfirm = false },
            title = { Text("Удалить альбом?") },
            text = { Text("Фотографии из альбома не удалятся, только связь с альбомом.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteAlbumConfirm = false
                        onDeleteAlbum(album.id)
                    },
                ) { Text("Удалить") }
            },
            dismissButton = {
                TextButton({ deleteAlbumConfirm = false }) { Text("Отмена") }
            },
        )
    }

    // Only positive ids open this dialog, so zero or a negative value shows nothing.
    if (deleteId > 0) {
        AlertDialog(
            onDismissRequest = { deleteId = 0 },
            title = { Text("Удалить фото?") },
            text = { Text("Фото будет удалено безвозвратно.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        val id = deleteId
                        deleteId = 0
                        onDeleteMedia(id)
                    },
                ) { Text("OK") }
            },
            dismissButton = { TextButton({ deleteId = 0 }) { Text("Отмена") } },
        )
    }
}
