/*
 * Tears down a recording session on disposal: it detaches the lifecycle observer, clears the alive
 * flag, discards an unsent recording, turns off the torch and unbinds use cases. The recording,
 * camera and provider are read from their holders at disposal time, so the latest values are used.
 */
package com.ralronia.app.ui.components

import androidx.camera.core.Camera
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class RecordingDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val alive: AtomicBoolean,
    private val sendRequested: AtomicBoolean,
    private val file: File,
    private val recordingDelegate: MutableState<Recording?>,
    private val cameraDelegate: MutableState<Camera?>,
    private val boundUseCasesDelegate: MutableState<Array<UseCase>>,
    private val providerDelegate: MutableState<ProcessCameraProvider?>
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        alive.set(false)
        // The recording is stopped and its file deleted only when no send was requested; otherwise
        // both are left as they are.
        if (!sendRequested.get()) {
            recordingDelegate.value?.stop()
            file.delete()
        }
        cameraDelegate.value?.cameraControl?.enableTorch(false)
        if (boundUseCasesDelegate.value.isNotEmpty()) {
            providerDelegate.value?.unbind(*boundUseCasesDelegate.value)
        }
    }
}
