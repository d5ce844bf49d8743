/*
 * Wraps recordingBlocked as a no-argument Boolean function over four state holders: an active
 * recording, an open video recorder, a pending voice review and a voice deletion in progress.
 */
package com.ralronia.app.ui.screens

internal class ComposerBlockedCheck(
    private val recording: androidx.compose.runtime.MutableState<Boolean>,
    private val videoRecorderOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val voiceReview: androidx.compose.runtime.MutableState<Pair<java.io.File, Int>?>,
    private val deletingVoice: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean = recordingBlocked(
                recording,
                videoRecorderOpen,
                voiceReview,
                deletingVoice,
            )
}
