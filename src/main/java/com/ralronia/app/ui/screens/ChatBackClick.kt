/*
 * A function object for the chat back action that checks the four recording-related states with
 * recordingBlocked and, only when they are not blocked, clears typing, stops voice recording, then
 * calls onBack.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import java.io.File

internal class ChatBackClick(
  private val onTyping: (String) -> Unit,
  private val onVoiceRecording: (Boolean) -> Unit,
  private val onBack: () -> Unit,
  private val recording: MutableState<Boolean>,
  private val videoRecorderOpen: MutableState<Boolean>,
  private val voiceReview: MutableState<Pair<File, Int>?>,
  private val deletingVoice: MutableState<Boolean>,
) : () -> Unit {
  override fun invoke() {
        if (!recordingBlocked(recording, videoRecorderOpen, voiceReview, deletingVoice)) {
            onTyping("")
            onVoiceRecording(false)
            onBack()
        }
    }
}
