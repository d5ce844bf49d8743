/*
 * A callback that passes the four recording-related states to recordingBlocked and raises the menu
 * flag only when that returns false; it never lowers the flag.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import java.io.File

/** Opens the chat menu unless recording currently blocks interaction. */
internal class OpenChatMenuAction(
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>,
    private val chatMenuOpen: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        // When blocked, the call does nothing, so the menu keeps whatever state it had.
        if (!recordingBlocked(recording, videoRecorderOpen, voiceReview, deletingVoice)) chatMenuOpen.value = true
    }
}
