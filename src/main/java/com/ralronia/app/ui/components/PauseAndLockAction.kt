/*
 * Pauses an active recording and raises the paused, locked and expiry-dialog flags together, doing
 * nothing when no recording exists or a stop or close is underway.
 */
package com.ralronia.app.ui.components

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableState

internal class PauseAndLockAction(
    private val recording: MutableState<Recording?>,
    private val stopping: MutableState<Boolean>,
    private val closing: MutableState<Boolean>,
    private val paused: MutableState<Boolean>,
    private val locked: MutableState<Boolean>,
    private val expiryDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (recording.value != null && !stopping.value && !closing.value) {
            // pause() is called only when not already paused, so a second pause call is avoided;
            // the three flags are set either way.
            if (!paused.value) {
                recording.value?.pause()
            }
            paused.value = true
            locked.value = true
            expiryDialog.value = true
        }
    }
}
