/*
 * Click handler for the chat info action. It does nothing while recordingBlocked returns true for
 * the recording, video recorder, voice review and voice-deleting states. Otherwise it calls
 * onManageCommunity for community chats and sets the chat info open flag for all others.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.ChatDto
import java.io.File

private class ChatInfoAction(
    private val chat: ChatDto,
    private val onManageCommunity: () -> Unit,
    private val recordingState: MutableState<Boolean>,
    private val videoRecorderOpenState: MutableState<Boolean>,
    private val voiceReviewState: MutableState<Pair<File, Int>?>,
    private val deletingVoiceState: MutableState<Boolean>,
    private val chatInfoOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!recordingBlocked(recordingState, videoRecorderOpenState, voiceReviewState, deletingVoiceState)) {
            if (chat.isCommunity) onManageCommunity() else chatInfoOpenState.value = true
        }
    }
}
