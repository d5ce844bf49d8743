/*
 * Receives the outcome of a CameraX photo save and reports it through Compose state. Either
 * outcome clears busy and photoLight; a success passes a content URI for the file to the current
 * handler, while a failure, or a success after alive turns false, deletes the file.
 */
package com.ralronia.app.ui.components

import android.content.Context
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class StoryCameraCaptureCallback(
    private val alive: AtomicBoolean,
    private val context: Context,
    private val file: File,
    private val busy: MutableState<Boolean>,
    private val photoLight: MutableState<Boolean>,
    private val capturedState: State<(Uri) -> Unit>,
    private val error: MutableState<String?>,
) : ImageCapture.OnImageSavedCallback {
    override fun onImageSaved(result: ImageCapture.OutputFileResults) {
        busy.value = false
        photoLight.value = false
        // The camera screen may already be gone; then the saved photo is discarded.
        if (alive.get()) {
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // The handler is read from the state at save time, so the latest lambda is called, not
            // the one present when the capture began.
            capturedState.value.invoke(uri)
        } else {
            file.delete()
        }
    }

    override fun onError(failure: ImageCaptureException) {
        busy.value = false
        photoLight.value = false
        file.delete()
        if (alive.get()) error.value = "Не удалось сделать фото"
    }
}
