/*
 * Guarded click handler that asks recordingBlocked about the four recording state holders and
 * calls onStartCall with "audio" only when that returns false.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import java.io.File

/** Starts an audio call unless recording currently blocks interaction. */
internal class StartAudioCallAction(
    private val onStartCall: (String) -> Unit,
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        // The state holders themselves are passed, so the check sees their values as of the tap.
        if (!recordingBlocked(recording, videoRecorderOpen, voiceReview, deletingVoice)) onStartCall("audio")
    }
}
