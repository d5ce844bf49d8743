/*
 * Toggles pause on the voice recorder, and does nothing while a deletion is running.
 */
package com.ralronia.app.ui.screens

internal class PauseResumeVoiceAction(
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (deletingVoice.value) return
                if (voicePaused.value) {
                    // voicePaused changes only when the recorder reports success, so the flag
                    // follows the recorder's actual state.
                    if (recorder.resume()) voicePaused.value = false
                } else if (recorder.pause()) {
                    voicePaused.value = true
                }
    }
}
