package com.ralronia.app.ui.screens

internal class StopVoiceAction(
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Ignored while a deletion is running.
        if (deletingVoice.value) return
                // cancel = false keeps the audio. The resulting file and duration go into review
                // instead of being sent.
                voiceReview.value = recorder.stop(cancel = false)
                recording.value = false
                voicePaused.value = false
                onVoiceRecording(false)
    }
}
