/*
 * Discards a pending voice note. It deletes the reviewed recording's file, clears the review state
 * and, if a recording is still running, cancels it through cancelRecordingAnimated using the same
 * recorder, gesture state and send callbacks.
 */
package com.ralronia.app.ui.screens

import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ClearVoiceReviewAction(
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val uiScope: CoroutineScope,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
    private val recordLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val recordDragX: androidx.compose.runtime.MutableFloatState,
    private val recordDragY: androidx.compose.runtime.MutableFloatState,
    private val onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    private val onSendVoice: (File, Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The file is deleted before the state is cleared, because the reference to it is lost
        // afterwards. When no review is pending, the ?. chain skips the deletion.
        voiceReview.value?.first?.delete()
                voiceReview.value = null
                // Only a live recording needs cancelling. When just a review was open, clearing it
                // is all that is needed.
                if (recording.value) {
                    cancelRecordingAnimated(
                            uiScope,
                        recording,
                        deletingVoice,
                        recorder,
                        onVoiceRecording,
                        voicePaused,
                        recordLocked,
                        recordDragX,
                        recordDragY,
                        onSendVoiceWithExpiry,
                        onSendVoice,
                    )
                }
    }
}
