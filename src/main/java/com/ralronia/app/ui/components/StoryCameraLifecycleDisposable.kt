/*
 * On dispose, marks the camera as no longer alive, stops and clears any recording, then removes
 * the lifecycle observer.
 */
package com.ralronia.app.ui.components

import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean

internal class StoryCameraLifecycleDisposable(
    private val alive: AtomicBoolean,
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val recordingState: MutableState<Recording?>,
) : DisposableEffectResult {

    override fun dispose() {
        // Cleared before stopping, so a finish step that checks alive after the stop treats the
        // recording as abandoned.
        alive.set(false)
        getRecording(recordingState)?.stop()
        setRecording(recordingState, null)
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
