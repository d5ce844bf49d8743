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

/**
 * Player screen. The close, PiP and download buttons are hidden while in picture-in-picture.
 */
@Composable
internal fun VideoPlayerContent(
    url: String,
    activity: VideoPlayerActivity,
    position: Int
) {
    val saving = remember { mutableStateOf(false) }
    val saved = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Permission result: on grant the save starts, on refusal the download-failure dialog is
    // shown.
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
    Box(Modifier.background(Color.Black).statusBarsPadding().fillMaxSize(), Alignment.Center) {
        VideoPlayer(url, Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(), position, true, emptyList(),
            onReady = remember(activity) {
                UpdatePipAndEnterAction(activity)
            },
            onClose = remember { FinishActivityAction(activity) },
            onPipRequested = remember(activity) {
                EnterPipAction(activity)
            },
            onControlsChange = remember(activity) {
                SetControlsAction(activity)
            },
            isPip = activity.pip,
            controlsVisible = activity.controls,
            requestedPlaying = activity.requestedPlaying,
            onPlayingChange = remember(activity) {
                SetRequestedPlayingAction(activity)
            })
        if (!activity.pip) Row(Modifier.align(Alignment.TopStart).padding(top = 4.dp, start = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = remember { DismissFinishAction(activity) }, content = { Icon(Icons.Rounded.Close, null, tint = Color.White) })
            IconButton(onClick = remember(activity) {
                EnterPipAction(activity)
            }, content = { Icon(Icons.Rounded.PictureInPictureAlt, null, tint = Color.White) }) }
        if (!activity.pip) IconButton(onClick = {
            if (Build.VERSION.SDK_INT >= 29 || Build.VERSION.SDK_INT < 28 || Build.VERSION.SDK_INT >= 33 ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
            ) saveVideo(url, scope, saving, activity, saved, failed)
            else requestPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }, modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp), enabled = !saving.value) { Icon(if (saved.value) Icons.Rounded.CloudDone else
            Icons.Rounded.Download, null, Modifier.padding(8.dp).size(20.dp), Color.White) }
        // Shared by download errors and a refused storage permission.
        if (failed.value) AlertDialog(
            onDismissRequest = remember(failed) {
                ResetFailedAction(failed)
            },
            confirmButton = { FailedButtonContent(failed) },
            text = { Text("Не удалось загрузить видео") }
        )
        // Raised by enterVideoPip when the system refuses picture-in-picture.
        if (activity.pipFailed) AlertDialog(
            onDismissRequest = ClearPipFailedAction(activity),
            confirmButton = { PipFailedButtonContent(activity) },
            text = { Text("Картинка в картинке недоступна без системного разрешения") }
        )
    }
}
