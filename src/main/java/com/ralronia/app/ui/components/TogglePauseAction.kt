/*
 * Toggles pause and resume on the current recording, refusing while a stop is underway or once
 * elapsed has reached 60000.
 */
package com.ralronia.app.ui.components

import androidx.camera.video.Recording
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class TogglePauseAction(
    private val stopping: MutableState<Boolean>,
    private val elapsed: MutableIntState,
    private val paused: MutableState<Boolean>,
    private val recording: MutableState<Recording?>
) : () -> Unit {
    override fun invoke() {
        // At 60000 the elapsed check blocks toggling; paused still flips when recording is null,
        // because both calls are null-safe.
        if (!stopping.value && elapsed.intValue < 60000) {
            val current = recording.value
            if (paused.value) {
                current?.resume()
            } else {
                current?.pause()
            }
            paused.value = !paused.value
        }
    }
}
