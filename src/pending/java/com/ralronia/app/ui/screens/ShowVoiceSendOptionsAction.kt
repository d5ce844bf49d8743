/*
 * Wraps showVoiceSendOptions as a no-argument action, forwarding the recorder, the recording and
 * review state holders, the expiry send callback and expirySendKind without changes. Unlike
 * SendVoiceAction, it passes neither onSendVoice nor the drag offsets. The class is private, so it
 * can only be built within this file.
 */
package com.ralronia.app.ui.screens

import java.io.File

private class ShowVoiceSendOptionsAction(
    private val onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    private val recorder: com.ralronia.app.data.VoiceRecorder,
    private val onVoiceRecording: (Boolean) -> Unit,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val recordLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val voicePaused: androidx.compose.runtime.MutableState<Boolean>,
    private val expirySendKind: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The arguments are passed by position, so they must stay in the same order as the
        // showVoiceSendOptions parameter list.
        showVoiceSendOptions(
                        onSendVoiceWithExpiry,
                        recorder,
                        onVoiceRecording,
                        deletingVoice,
                        voiceReview,
                        recording,
                        recordLocked,
                        voicePaused,
                        expirySendKind,
                    )
    }
}
