/*
 * Shows one uploaded photo or video with its comments, and lets the user like it, comment, save it
 * to the gallery, open it full screen, delete it when owned, and delete comments.
 * MediaViewerScreen keeps the screen state in remembered MutableState objects. It passes several
 * of those objects, rather than their values, to the list builder and to the dialog callbacks so
 * they can write back. The top bar comes from MediaViewerActions. The list comes from
 * MediaViewerCommentItems: the media item first, then one item per comment. Saving runs
 * saveMediaToGallery in a coroutine, and comment deletion reports back through a Boolean callback.
 */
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons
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

/**
 * onDeleteComment gets the comment id and a completion callback that takes a Boolean. The default
 * does nothing and never calls that callback, so the delete dialog would stay in its deleting
 * state.
 */
@Composable fun MediaViewerScreen(media: MediaUploadResponse, comments: List<MediaCommentDto>, owned: Boolean, onBack: () -> Unit, onLike: () -> Unit, onComment: (String) -> Unit, onDelete: () -> Unit, onProfile: (String) -> Unit, myUserId: Long? = null, onDeleteComment: (Long, (Boolean) -> Unit) -> Unit = { _, _ -> }, focusCommentId: Long? = null) {
    val list = rememberLazyListState()
    // This is keyed on focusCommentId, so a new focus id starts a fresh highlight state. The state
    // object is also handed to the list items as their highlight source.
    val targetCommentState = remember(focusCommentId) { mutableStateOf(focusCommentId) }
    var targetComment by targetCommentState
    // The effect reruns whenever comments changes, so a focus id still scrolls once the comments
    // arrive after the screen opens. A rerun cancels a pending delay and starts the 2500 ms
    // highlight over.
    LaunchedEffect(focusCommentId, comments) {
        // A null focusCommentId matches nothing, so the index is -1 and the block is skipped. An
        // id missing from the list is also skipped.
        val index = comments.indexOfFirst { focusCommentId != null && it.id == focusCommentId }
        if (index >= 0) {
            // The first list item is the media itself, so comments are offset by one.
            list.scrollToItem(index + 1)
            targetComment = focusCommentId
            delay(2500)
            targetComment = null
        }
    }
    // This is not keyed on media.id, unlike the states below, so a typed draft stays when another
    // media item is shown.
    val textState = remember { mutableStateOf("") }
    var text by textState
    // Any one of three checks marks the media as video. For example, kind "image" with an empty
    // content_type and url "a/clip.MP4?x=1" is still video: the text before '?' is "a/clip.MP4",
    // which ends with ".mp4" when case is ignored.
    val isVideo = remember(media.kind, media.content_type, media.url) { media.kind.contains("video", ignoreCase = true) || media.content_type.startsWith("video/", ignoreCase = true) || media.url.substringBefore('?').endsWith(".mp4", ignoreCase = true) }
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    val scope = rememberCoroutineScope()
    // These states are keyed on media.id, so switching to another media item resets saving,
    // errors, the full-screen view and any pending comment delete.
    var saving by remember(media.id) { mutableStateOf(false) }
    var saved by remember(media.id) { mutableStateOf(false) }
    val saveFailedState = remember(media.id) { mutableStateOf(false) }
    var saveFailed by saveFailedState
    val lightboxState = remember(media.id) { mutableStateOf(false) }
    var lightbox by lightboxState
    val pendingDeleteState = remember(media.id) { mutableStateOf<MediaCommentDto?>(null) }
    var pendingDelete by pendingDeleteState
    val deletingCommentState = remember(media.id) { mutableStateOf(false) }
    var deletingComment by deletingCommentState
    val commentDeleteErrorState = remember(media.id) { mutableStateOf(false) }
    var commentDeleteError by commentDeleteErrorState
    // The saving flag stops a second coroutine while one is running. The top bar button is also
    // disabled during that time. A failed save sets saveFailed, which shows the dialog below.
    fun save() {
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
    // The launcher must be registered during composition. It is only launched from the save action
    // when the permission is needed. A denied request shows the save-failed dialog without trying
    // to save.
    val storage = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) save() else { saveFailed = true } }
    if (saveFailed) AlertDialog(onDismissRequest = MediaViewerScreenClearSaveFailed(saveFailedState), confirmButton = { TextButton(MediaViewerScreenClearSaveFailed(saveFailedState)) { SaveFailedConfirmText() } }, title = { SaveFailedTitle() }, text = { SaveFailedText() })
    // Dismissing clears both the target and the error. Confirming sets deletingComment, clears the
    // error and hands the outcome to a handler built from the same three states.
    pendingDelete?.let { comment -> DeleteCommentDialog(deletingComment, commentDeleteError, false, { pendingDelete = null; commentDeleteError = false }) { deletingComment = true; commentDeleteError = false; onDeleteComment(comment.id, MediaViewerScreenDeleteCommentResult(deletingCommentState, pendingDeleteState, commentDeleteErrorState)) } }
    // The system back gesture goes to onBack, the same as the close button in the top bar.
    BackHandler(onBack = onBack)
    // API 29 and above, or an already granted WRITE_EXTERNAL_STORAGE permission save at
    // once; otherwise the permission is requested first, and a denial shows the save-failed
    // dialog.
    Scaffold(topBar = { TopAppBar({ MediaViewerTitle(isVideo) }, navigationIcon = { MediaViewerScreenCloseButton(onBack)() }, actions = { MediaViewerActions({ lightbox = true }, owned, onDelete, saving, { if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) save() else storage.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) }) }) }, bottomBar = { OutlinedTextField(text, MediaViewerScreenCommentTextLimit(textState), modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(9.dp), placeholder = { MediaViewerCommentPlaceholder() }, trailingIcon = { MediaViewerScreenCommentButton(onComment, textState)() }, maxLines = 3) }) { p -> LazyColumn(Modifier.fillMaxSize().padding(p), state = list) {
        // The list gets the MutableState objects themselves, so an item can open full screen, set
        // the highlight, or choose a comment for the delete dialog.
        MediaViewerCommentItems(comments, isVideo, media, lightboxState, onLike, owned, myUserId, targetCommentState, onProfile, commentDeleteErrorState, pendingDeleteState, clipboard)
    } }
}

/**
 * These are fixed Russian labels for the save-failed dialog, the top bar title and the comment
 * field.
 */
@Composable internal fun SaveFailedConfirmText() = Text("OK")
@Composable internal fun SaveFailedTitle() = Text("Не удалось сохранить")
@Composable internal fun SaveFailedText() = Text("Проверьте доступ к галерее и попробуйте ещё раз.")
@Composable internal fun MediaViewerTitle(isVideo: Boolean) = Text(if (isVideo) "Видео" else "Фото")
@Composable internal fun MediaViewerCommentPlaceholder() = Text("Комментарий")

/** Full screen, save to the gallery (a spinner while saving) and, for my own media, delete. */
@Composable
internal fun MediaViewerActions(onFullScreen: () -> Unit, owned: Boolean, onDelete: () -> Unit, saving: Boolean, onSave: () -> Unit) {
    // The full-screen button only raises the lightbox flag held by the screen.
    LynxIconButton(onFullScreen) { Icon(LynxIcons.Default.Fullscreen, "Во весь экран") }
    // The button is disabled while saving, and it shows a spinner in place of the icon.
    LynxIconButton(onSave, enabled = !saving) {
        if (saving) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        else Icon(LynxIcons.Default.download, "Сохранить в галерею")
    }
    // The delete button is only shown when owned is true.
    if (owned) LynxIconButton(onDelete) { Icon(LynxIcons.Default.deleteOutline, "Удалить") }
}

/** The media with its likes first, then its comments (or a note that there are none). */
internal fun LazyListScope.MediaViewerCommentItems(
    comments: List<MediaCommentDto>,
    isVideo: Boolean,
    media: MediaUploadResponse,
    fullScreen: MutableState<Boolean>,
    onLike: () -> Unit,
    owned: Boolean,
    myUserId: Long?,
    highlighted: MutableState<Long?>,
    onProfile: (String) -> Unit,
    deleteCommentFailed: MutableState<Boolean>,
    deleteTarget: MutableState<MediaCommentDto?>,
    clipboard: ClipboardManager,
) {
    // The media item has no key and must stay first, because the screen scrolls to a comment at
    // its index plus one.
    item { MediaViewerItemContent(isVideo, media, fullScreen, onLike)(this) }
    // With no comments, the list holds the media item and this note, and the items call below adds
    // nothing.
    if (comments.isEmpty()) item { ProfileEmptyState("Комментариев пока нет.", "Напишите первый — поле ввода внизу.") }
    // Comment ids serve as lazy list keys, so they must be unique within comments. Compose rejects
    // duplicate keys.
    items(comments.size, key = { comments[it].id }) {
        // Each item gets its index into comments plus the shared states that drive the highlight,
        // the delete target and the delete error.
        MediaCommentItem(comments, owned, myUserId, highlighted, onProfile, deleteCommentFailed, deleteTarget, clipboard)(this, it)
    }
}
