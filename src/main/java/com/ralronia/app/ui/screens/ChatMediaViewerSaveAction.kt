/*
 * Starts saving one message's media from the viewer. On Android versions before 10 without the
 * write permission, it records the item as pending and asks for the permission. Otherwise it saves
 * at once in the viewer's coroutine scope. The saving, saved and saveFailed states go unchanged to
 * the save routine, which reports progress through them.
 */
package com.ralronia.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.ralronia.app.data.MessageDto

import kotlinx.coroutines.CoroutineScope

internal class ChatMediaViewerSaveAction(
    private val context: Context,
    private val item: MessageDto,
    private val storagePermission: ManagedActivityResultLauncher<String, Boolean>,
    private val pendingSave: MutableState<MessageDto?>,
    private val viewerScope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val saved: MutableState<Boolean>,
    private val saveFailed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Before Android 10 saving to shared storage needs the write permission; remember the item and ask first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // This is set before launching because the launcher gives back only a Boolean, not the
            // item to save.
            chatMediaViewerSetPendingSave(pendingSave, item)
            storagePermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            // On Android 10 and later, or when the permission is already granted, no request is
            // made.
            chatMediaViewerSave(viewerScope, context, saving, saved, saveFailed, item)
        }
    }
}
