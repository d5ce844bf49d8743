/*
 * Builds the media viewer's top-bar actions inside a RowScope. There are three buttons: one passes
 * fullScreenState and true to fullScreen, one saves to the gallery, and a delete button appears
 * only when owned is true. The save button reads savingState to disable itself and to swap its
 * icon for a progress spinner. It reads savedState to choose between a check icon and a download
 * icon, each with a matching description. A tap on save either asks for the legacy storage
 * permission or hands the media, scope and all three state holders to saveMedia.
 */
package com.ralronia.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.ralronia.app.data.MediaUploadResponse
import com.ralronia.app.ui.components.LynxIconButton
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope

private class MediaViewerScreenTopBarActions(
    private val fullScreenState: MutableState<Boolean>,
    private val owned: Boolean,
    private val onDelete: () -> Unit,
    private val savingState: MutableState<Boolean>,
    private val context: Context,
    private val storagePermission: ManagedActivityResultLauncher<String, Boolean>,
    private val media: MediaUploadResponse,
    private val scope: CoroutineScope,
    private val isVideo: Boolean,
    private val savedState: MutableState<Boolean>,
    private val saveFailedState: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun RowScope.invoke() {
        LynxIconButton(
            onClick = { fullScreen(fullScreenState, true) },
            content = ComposableSingletonsMediaViewerScreenKt.lambda5,
        )
        // This value is read once and drives only the enabled flag. The content lambda below reads
        // savingState again on its own.
        val saving = getSaving(savingState)
        LynxIconButton(
            onClick = {
                // Before Android 10 writing to shared storage needs the legacy permission
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // This tap only asks for the permission. saveMedia is not called on this path.
                    storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    // This is reached on Android 10 and later, or on older versions once the
                    // permission is already granted.
                    saveMedia(media, scope, savingState, context, isVideo, savedState, saveFailedState)
                }
            },
            enabled = !saving,
            content = {
                if (getSaving(savingState)) {
                    // A 22dp spinner with a 2dp stroke takes the icon's place while getSaving
                    // reports true.
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The icon and its contentDescription both follow savedState, so they always
                    // agree: check with "Сохранено в галерею", or download with "Сохранить в
                    // галерею".
                    Icon(
                        imageVector = if (getSaved(savedState)) {
                            LynxIcons.Default.check
                        } else {
                            LynxIcons.Default.download
                        },
                        contentDescription = if (getSaved(savedState)) {
                            "Сохранено в галерею"
                        } else {
                            "Сохранить в галерею"
                        },
                    )
                }
            },
        )
        // owned is a constructor value, so the delete button appears or disappears only when a new
        // instance is built.
        if (owned) {
            LynxIconButton(
                onClick = onDelete,
                content = ComposableSingletonsMediaViewerScreenKt.lambda6,
            )
        }
    }
}
