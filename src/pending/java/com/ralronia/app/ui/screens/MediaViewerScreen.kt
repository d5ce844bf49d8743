package com.ralronia.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ralronia.app.data.MediaCommentDto
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.components.DeleteCommentDialog
import com.ralronia.app.ui.components.LynxMediaViewerDialog
import com.ralronia.app.ui.components.saveMediaToGallery
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable fun MediaViewerScreen(media: MediaUploadResponse, comments: List<MediaCommentDto>, owned: Boolean, onBack: () -> Unit, onLike: () -> Unit, onComment: (String) -> Unit, onDelete: () -> Unit, onProfile: (String) -> Unit, myUserId: Long? = null, onDeleteComment: (Long, (Boolean) -> Unit) -> Unit = { _, _ -> }, focusCommentId: Long? = null) {
    val list = rememberLazyListState()
    var targetComment by remember(focusCommentId) { mutableStateOf(focusCommentId) }
    // Keyed on comments too, so a focus target that arrives in a later page still gets scrolled to
    // once it loads.
    LaunchedEffect(focusCommentId, comments) {
        // indexOfFirst gives -1 when focusCommentId is null or not among the loaded comments, so
        // nothing scrolls or highlights.
        val index = comments.indexOfFirst { focusCommentId != null && it.id == focusCommentId }
        if (index >= 0) {
            // The first list item is the media itself, so comments are offset by one.
            list.scrollToItem(index + 1)
            targetComment = focusCommentId
            // The highlight lasts 2.5 seconds; if the keys change before then, the effect restarts
            // and the highlight timer starts again.
            delay(2500)
            targetComment = null
        }
    }
    var text by remember { mutableStateOf("") }
    // Any one of the three checks marks the media as a video. The query string is dropped first,
    // so "clip.mp4?sig=x" still counts.
    val isVideo = remember(media.kind, media.content_type, media.url) { media.kind.contains("video", ignoreCase = true) || media.content_type.startsWith("video/", ignoreCase = true) || media.url.substringBefore('?').endsWith(".mp4", ignoreCase = true) }
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // Keyed on media.id so that save, lightbox and delete state reset when a different item is
    // shown.
    var saving by remember(media.id) { mutableStateOf(false) }
    var saved by remember(media.id) { mutableStateOf(false) }
    var saveFailed by remember(media.id) { mutableStateOf(false) }
    var lightbox by remember(media.id) { mutableStateOf(false) }
    var pendingDelete by remember(media.id) { mutableStateOf<MediaCommentDto?>(null) }
    var deletingComment by remember(media.id) { mutableStateOf(false) }
    var commentDeleteError by remember(media.id) { mutableStateOf(false) }
    fun save() {
        // Ignores taps while a save is running, so only one download runs at a time.
        if (saving) return
        saving = true
        scope.launch {
            val ok = saveMediaToGallery(context, media.url, isVideo)
            saving = false
            saved = ok
            saveFailed = !ok
        }
    }
    if (lightbox) LynxMediaViewerDialog(media.url, isVideo) { lightbox = false }
    val storage = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) save() else { saveFailed = true } }
    if (saveFailed) AlertDialog(onDismissRequest = { saveFailed = false }, confirmButton = { TextButton({ saveFailed = false }) { SaveFailedConfirmText() } }, title = { SaveFailedTitle() }, text = { SaveFailedText() })
    // The dialog closes only on a successful delete. A failure keeps it open with the error shown,
    // and dismissing it clears the error.
    pendingDelete?.let { comment -> DeleteCommentDialog(deletingComment, commentDeleteError, false, { pendingDelete = null; commentDeleteError = false }) { deletingComment = true; commentDeleteError = false; onDeleteComment(comment.id) { won -> deletingComment = false; commentDeleteError = !won; if (won) pendingDelete = null } } }
    BackHandler(onBack = onBack)
    // Videos, API 29 and above, or an already granted WRITE_EXTERNAL_STORAGE permission save at
    // once; otherwise the permission is requested first, and a denial shows the save-failed
    // dialog.
    Scaffold(topBar = { TopAppBar({ MediaViewerTitle(isVideo) }, navigationIcon = { MediaViewerNavigationIcon(onBack) }, actions = { MediaViewerActions({ lightbox = true }, owned, onDelete, saving, { if (isVideo || Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) save() else storage.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) }) }) }, bottomBar = { OutlinedTextField(text, { text = it }, modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(9.dp), placeholder = { MediaViewerCommentPlaceholder() }, trailingIcon = { MediaViewerCommentSendIcon(onComment, text) }, maxLines = 3) }) { p -> LazyColumn(Modifier.fillMaxSize().padding(p), state = list) {
        MediaViewerCommentItems(comments, isVideo, media, { lightbox = true }, onLike, owned, myUserId, targetComment, onProfile, { commentDeleteError = true }, { pendingDelete = it }) { clipboard.setText(AnnotatedString(it)) }
    } }
}
