/*
 * Parameterless callback for the emoji button that forwards focus, keyboard and composer state to
 * toggleEmoji, so the toggle can be passed wherever a () -> Unit is expected.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController

import java.io.File

import kotlin.Pair

private class ToggleEmojiReference(
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val voiceReview: MutableState<Pair<File, Int>?>,
    private val deletingVoice: MutableState<Boolean>,
    private val emojiOpen: MutableState<Boolean>,
    private val composerFocus: FocusRequester,
) : (() -> Unit) {
    /**
     * keyboard is nullable when no software keyboard controller is available, and it is passed
     * through unchanged.
     */
    override fun invoke() { toggleEmoji(focusManager, keyboard, recording, videoRecorderOpen, voiceReview, deletingVoice, emojiOpen, composerFocus) }
}
