/*
 * Keyboard action callback that sends the composer's current text when the keyboard action fires.
 * It ignores the KeyboardActionScope and forwards all of its state holders and callbacks to
 * sendCurrentText.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

import com.ralronia.app.data.MessageDto

import java.io.File

import kotlin.Pair

private class SendOnKeyboardAction(
    private val onSendReplyWithExpiry: (String, Long, Int) -> Unit,
    private val onTyping: (String) -> Unit,
    private val onSendReply: (String, Long) -> Unit,
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val replyTarget: MutableState<MessageDto?>,
) : ((KeyboardActionScope) -> Unit) {
    override fun invoke(keyboardActionScope: KeyboardActionScope) {
        // The arguments are positional, so their order must match sendCurrentText's parameters;
        // several share the MutableState<Boolean> type and would still compile if swapped.
        sendCurrentText(onSendReplyWithExpiry, onTyping, onSendReply, recording, videoRecorderOpen, voiceReview, deletingVoice, text, replyTarget)
    }
}
