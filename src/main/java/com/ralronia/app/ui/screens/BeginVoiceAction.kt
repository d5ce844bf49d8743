/*
 * Starts a voice recording when the microphone permission is already granted, and otherwise asks
 * the user for it. The class is a no-argument function object whose invoke checks RECORD_AUDIO and
 * then takes one of two paths: it hands the recorder, the input controllers and every Compose
 * state holder to startRecording, or it launches the permission request. It keeps no state of its
 * own, so the caller owns the recorder and all the state holders.
 */
package com.ralronia.app.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal class BeginVoiceAction(
    private val context: android.content.Context,
    private val micPermission: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val onTyping: (String) -> Unit,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
    private val recordLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val recordDragX: androidx.compose.runtime.MutableFloatState,
    private val recordDragY: androidx.compose.runtime.MutableFloatState,
    private val recordingStarted: androidx.compose.runtime.MutableLongState,
    private val elapsed: androidx.compose.runtime.MutableLongState,
    private val liveAmplitudes: androidx.compose.runtime.MutableState<List<Float>>,
    private val emojiOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val recordingPressUptime: androidx.compose.runtime.MutableLongState,
) : () -> Unit {
    override fun invoke() {
        // The permission is checked on every call, so a permission revoked since the last
        // recording is caught here.
        if (
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The state holders are passed as references, so any writes startRecording makes to
            // them are seen by the composer that reads them.
            startRecording(
                recorder,
                keyboard,
                focusManager,
                onTyping,
                onVoiceRecording,
                recording,
                deletingVoice,
                voicePaused,
                recordLocked,
                recordDragX,
                recordDragY,
                recordingStarted,
                elapsed,
                liveAmplitudes,
                emojiOpen,
                recordingPressUptime,
            )
        } else {
            // No recording starts on this path. What happens after the user answers depends on the
            // launcher's result callback.
            micPermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}
