package com.ralronia.app.ui.screens

import android.os.SystemClock
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.ralronia.app.data.VoiceRecorder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts a voice message: the keyboard and emoji panel close, the typing notice stops, and the
 * recorder starts; the chat hears that this user records only once the recorder runs.
 */
@Suppress("UNUSED_PARAMETER")
internal fun startRecording(
    recorder: VoiceRecorder,
    keyboard: SoftwareKeyboardController?,
    focusManager: FocusManager,
    onTyping: (String) -> Unit,
    onVoiceRecording: (Boolean) -> Unit,
    recording: MutableState<Boolean>,
    deletingVoice: MutableState<Boolean>,
    voicePaused: MutableState<Boolean>,
    recordLocked: MutableState<Boolean>,
    recordDragX: MutableFloatState,
    recordDragY: MutableFloatState,
    recordingStarted: MutableLongState,
    elapsed: MutableLongState,
    liveAmplitudes: MutableState<List<Float>>,
    emojiOpen: MutableState<Boolean>,
    recordingPressUptime: MutableLongState,
) {
    if (recording.value || deletingVoice.value) return
    keyboard?.hide()
    focusManager.clearFocus()
    emojiOpen.value = false
    if (!recorder.start()) return
    onTyping("")
    recording.value = true
    voicePaused.value = false
    recordLocked.value = false
    recordDragX.floatValue = 0f
    recordDragY.floatValue = 0f
    recordingStarted.longValue = SystemClock.elapsedRealtime()
    elapsed.longValue = 0L
    liveAmplitudes.value = emptyList()
    onVoiceRecording(true)
}

/** Ends the recording; with emit the finished audio is sent, otherwise it is discarded. */
internal fun stopRecording(
    recorder: VoiceRecorder,
    onVoiceRecording: (Boolean) -> Unit,
    deletingVoice: MutableState<Boolean>,
    voicePaused: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    recordLocked: MutableState<Boolean>,
    recordDragX: MutableFloatState,
    recordDragY: MutableFloatState,
    onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    onSendVoice: (File, Int) -> Unit,
    emit: Boolean,
) {
    if (deletingVoice.value) return
    val result = recorder.stop(cancel = !emit)
    recording.value = false
    voicePaused.value = false
    recordLocked.value = false
    recordDragX.floatValue = 0f
    recordDragY.floatValue = 0f
    onVoiceRecording(false)
    if (emit && result != null) sendVoiceResult(onSendVoiceWithExpiry, onSendVoice, result.first, result.second)
}

/**
 * Discards the recording after the dock has shown it being deleted for a moment; the dock's
 * controls wait while deletingVoice is set.
 */
internal fun cancelRecordingAnimated(
    uiScope: CoroutineScope,
    recording: MutableState<Boolean>,
    deletingVoice: MutableState<Boolean>,
    recorder: VoiceRecorder,
    onVoiceRecording: (Boolean) -> Unit,
    voicePaused: MutableState<Boolean>,
    recordLocked: MutableState<Boolean>,
    recordDragX: MutableFloatState,
    recordDragY: MutableFloatState,
    onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    onSendVoice: (File, Int) -> Unit,
) {
    if (deletingVoice.value) return
    deletingVoice.value = true
    uiScope.launch {
        delay(300)
        deletingVoice.value = false
        stopRecording(recorder, onVoiceRecording, deletingVoice, voicePaused, recording, recordLocked, recordDragX, recordDragY, onSendVoiceWithExpiry, onSendVoice, emit = false)
    }
}

/** Sends a recorded clip without a timer. */
@Suppress("UNUSED_PARAMETER")
internal fun sendVoiceResult(
    onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    onSendVoice: (File, Int) -> Unit,
    file: File,
    durationMs: Int,
) {
    onSendVoice(file, durationMs)
}
