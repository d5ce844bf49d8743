/*
 * Shows a video full screen inside VideoPlayerActivity, with close, picture-in-picture and
 * download buttons over the player and two error dialogs. The saving, saved and failed flags are
 * shared by the download button, the permission callback and saveVideo. The player's callbacks are
 * wrapped in action objects bound to the activity, and the activity's pip, requestedPlaying and
 * pipFailed fields are read back on each recomposition. Saving runs in a coroutine from the
 * composition's scope.
 */
package com.ralronia.app

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CloudDone
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.PictureInPictureAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.compose.runtime.MutableState
import com.ralronia.app.ui.components.LynxVideoPlayer
import com.ralronia.app.ui.components.rememberLynxVideo
import com.ralronia.app.ui.components.saveMediaToGallery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun VideoPlayerContent(
    url: String,
    activity: VideoPlayerActivity,
    position: Int
) {
    // saving disables the download button while a save runs, saved swaps the icon to the done
    // cloud, and failed shows the error dialog.
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // This scope is cancelled when the composable leaves composition, so a save still running then
    // is cancelled too.
    val scope = rememberCoroutineScope()
    // The launcher is registered during composition; the callback is remembered under all its
    // inputs, so a new one is built only when one of them changes.
    val requestPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        remember(url, scope, saving, activity, saved, failed) {
            PermissionResultAction(
                url = url,
                scope = scope,
                saving = saving,
                activity = activity,
                saved = saved,
                failed = failed
            )
        }
    )
    // The activity keeps the controller for its picture-in-picture params and play/pause action.
    val controller = rememberLynxVideo(url).also { activity.controller = it }
    // The Box pads for the status bar and the player pads for it again, plus the navigation bar.
    Box(Modifier.background(Color.Black).statusBarsPadding().fillMaxSize(), Alignment.Center) {
        // Playback starts at the given position and autoplays, using the controller the activity
        // also holds.
        LynxVideoPlayer(url, Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
            initialPosition = position, autoplay = true, controllerOverride = controller,
            onReady = remember(activity) {
                UpdatePipAndEnterAction(activity)
            },
            onSwipeDown = remember { FinishActivityAction(activity) },
            onPip = remember(activity) {
                EnterPipAction(activity)
            },
            onControlsVisibleChanged = remember(activity) {
                SetControlsAction(activity)
            },
            pip = activity.pip,
            playbackRequested = activity.requestedPlaying,
            onPlayingChanged = remember(activity) {
                SetRequestedPlayingAction(activity)
            })
        // The whole button row, download included, is hidden in picture-in-picture. On API 29 and
        // up the download saves at once; below that it saves only if WRITE_EXTERNAL_STORAGE is
        // granted, otherwise it asks for it and the result goes to PermissionResultAction.
        if (!activity.pip) Row(Modifier.align(Alignment.TopStart).padding(top = 4.dp, start = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = remember { DismissFinishAction(activity) }, content = { Icon(Icons.Rounded.Close, null, tint = Color.White) })
            IconButton(onClick = remember(activity) {
                EnterPipAction(activity)
            }, content = { Icon(Icons.Rounded.PictureInPictureAlt, null, tint = Color.White) })
        // Beside close and PiP: the player's own speed and more buttons take the top end.
        IconButton(onClick = {
            if (Build.VERSION.SDK_INT >= 29 || Build.VERSION.SDK_INT >= 33 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) saveVideo(url, scope, saving, activity, saved, failed)
            else requestPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }, enabled = !saving.value) { Icon(if (saved.value) Icons.Rounded.CloudDone else
            Icons.Rounded.Download, null, Modifier.padding(8.dp).size(20.dp), Color.White) } }
        // The failure dialog's dismissal is handled by ResetFailedAction, which holds the same
        // failed state.
        if (failed.value) AlertDialog(
            onDismissRequest = remember(failed) {
                ResetFailedAction(failed)
            },
            confirmButton = { FailedButtonContent(failed) },
            text = { Text("Не удалось загрузить видео") }
        )
        // This dialog depends only on the activity's pipFailed field, not on the save flags.
        if (activity.pipFailed) AlertDialog(
            onDismissRequest = ClearPipFailedAction(activity),
            confirmButton = { PipFailedButtonContent(activity) },
            text = { Text("Картинка в картинке недоступна без системного разрешения") }
        )
    }
}

internal fun saveVideo(
    url: String,
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    activity: VideoPlayerActivity,
    savedDialog: MutableState<Boolean>,
    failedDialog: MutableState<Boolean>,
) {
    // Ignores repeat taps while a save is already running, on top of the disabled button.
    if (saving.value) return
    val canSave = url.startsWith("https://") || url.startsWith("http://")
    if (!canSave) return
    saving.value = true
    scope.launch {
        // A true result marks the video saved; false sets failed, which opens the dialog. saving
        // is cleared afterwards, so the button is enabled again.
        savedDialog.value = saveMediaToGallery(activity, url, isVideo = true)
        failedDialog.value = !savedDialog.value
        saving.value = false
    }
}
