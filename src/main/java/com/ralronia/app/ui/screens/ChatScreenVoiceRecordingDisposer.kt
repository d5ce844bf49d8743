/*
 * On disposal, reports recording as off, stops the recorder, and deletes any file held for review.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.VoiceRecorder
import java.io.File

internal class ChatScreenVoiceRecordingDisposer(
    private val onVoiceRecording: (Boolean) -> Unit,
    private val recorder: VoiceRecorder,
    private val voiceReviewDelegate: MutableState<Pair<File, Int>?>
) : DisposableEffectResult {
    override fun dispose() {
        onVoiceRecording(false)
        // runCatching stops a failing stop call from skipping the file deletion below.
        runCatching { recorder.stop(true) }
        voiceReviewDelegate.value?.first?.delete()
    }
}
