/*
 * Record-event consumer that forwards every VideoRecordEvent to handleRecordEvent. It passes along
 * the state it was built with: the output file, coroutine scope, alive flag, rotation, recording,
 * camera and capture states, context, capture callback and error state. Bundling them lets a
 * single object be registered as the recording's event listener.
 */
package com.ralronia.app.ui.components

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.ImageCapture
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.util.Consumer
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import android.net.Uri

/** Receives video record callbacks and delegates to the story recorder handler. */
internal class StoryCameraRecordEventConsumer(
    private val alive: AtomicBoolean,
    private val file: File,
    private val scope: CoroutineScope,
    private val videoRotationState: MutableIntState,
    private val recordingState: MutableState<Recording?>,
    private val cameraState: MutableState<Camera?>,
    private val imageState: MutableState<ImageCapture?>,
    private val videoState: MutableState<VideoCapture<Recorder>?>,
    private val context: Context,
    private val currentCapturedState: State<(Uri) -> Unit>,
    private val errorState: MutableState<String?>,
) : Consumer<VideoRecordEvent> {

    /**
     * Events are passed on unfiltered. Telling apart and handling each event kind is left entirely
     * to handleRecordEvent.
     */
    override fun accept(event: VideoRecordEvent) {
        handleRecordEvent(event, alive, file, scope, videoRotationState, recordingState, cameraState, imageState, videoState, context, currentCapturedState, errorState)
    }
}
