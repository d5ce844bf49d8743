/*
 * Compose effect result that tears down the camera session. It pauses any active recording, turns
 * the torch off, unbinds the shared use cases and then clears the camera, image-capture and
 * video-capture states. The states are cleared last because the earlier steps still read the
 * current camera from them.
 */
package com.ralronia.app.ui.components

import androidx.camera.core.Camera
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref

internal class StoryCameraCameraDisposable(
    private val bound: Ref.ObjectRef<out Array<UseCase>>,
    private val provider: ProcessCameraProvider?,
    private val recordingState: MutableState<Recording?>,
    private val cameraState: MutableState<Camera?>,
    private val imageState: MutableState<ImageCapture?>,
    private val videoState: MutableState<VideoCapture<Recorder>?>,
) : DisposableEffectResult {

    override fun dispose() {
        getRecording(recordingState)?.pause()
        getCamera(cameraState)?.cameraControl?.enableTorch(false)
        // The array is read through the reference when dispose runs, so it holds the most recent
        // binding. An empty array skips unbind.
        if (bound.element.isNotEmpty()) {
            provider?.unbind(*bound.element)
        }
        setCamera(cameraState, null)
        setImageCapture(imageState, null)
        setVideoCapture(videoState, null)
    }
}
