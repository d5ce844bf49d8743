/*
 * Sends a voice note from whichever stage the composer is in. If a reviewed recording is held in
 * voiceReview, it stops any playback, clears the review and passes the file and duration to
 * sendVoiceResult. Otherwise it ends the live recording through stopRecording with emit set to
 * true, passing along both send callbacks.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.ui.components.VoicePlaybackCoordinator
import java.io.File

internal class SendVoiceAction(
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
    private val onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    private val onSendVoice: (File, Int) -> Unit,
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val recordLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val recordDragX: androidx.compose.runtime.MutableFloatState,
    private val recordDragY: androidx.compose.runtime.MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // The review is read once into a local so that clearing the state does not change the file
        // and duration that are sent.
        val review = voiceReview.value
                if (review != null) {
                    VoicePlaybackCoordinator.stopCurrent()
                    // The review is cleared before sending, so a second tap takes the
                    // stopRecording branch instead of sending the same file again.
                    voiceReview.value = null
                    sendVoiceResult(
                        onSendVoiceWithExpiry,
                        onSendVoice,
                        review.first,
                        review.second,
                    )
                } else {
                    stopRecording(
                        recorder,
                        onVoiceRecording,
                        deletingVoice,
                        voicePaused,
                        recording,
                        recordLocked,
                        recordDragX,
                        recordDragY,
                        onSendVoiceWithExpiry,
                        onSendVoice,
                        emit = true,
                    )
                }
    }
}
