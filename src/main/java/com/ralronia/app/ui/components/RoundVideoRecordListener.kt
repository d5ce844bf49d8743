/*
 * Forwards CameraX video recording events to handleVideoRecordEvent. The session's timing values,
 * flags, output file, camera handles and UI state are captured at construction. On each accept
 * call they are passed on together with the incoming event.
 */
package com.ralronia.app.ui.components

import androidx.camera.core.Camera
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize
import androidx.core.util.Consumer
import com.ralronia.app.data.AppAppearance
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders and atomic flags are kept as references rather than values, so the handler can
 * update state it shares with whoever created this listener.
 */
internal class RoundVideoRecordListener(
    private val startTimeMillis: Long,
    private val maxDurationMillis: Long,
    private val alive: AtomicBoolean,
    private val sendRequested: AtomicBoolean,
    private val file: File,
    private val prefs: AppAppearance,
    private val recording: MutableState<Recording?>,
    private val recordingStatus: MutableIntState,
    private val camera: MutableState<Camera?>,
    private val boundUseCases: MutableState<Array<UseCase>>,
    private val provider: MutableState<ProcessCameraProvider?>,
    private val errorMessage: MutableState<String?>,
    private val hasError: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val torchEnabled: MutableState<Boolean>,
    private val isFrontCamera: Boolean,
    private val zoomRatio: State<Float>,
    private val zoomState: MutableState<ZoomState?>,
    private val isRecording: State<Boolean>,
    private val permissionGranted: State<Boolean>,
    private val previewSize: MutableState<IntSize>
) : Consumer<VideoRecordEvent> {
    override fun accept(event: VideoRecordEvent) {
        // Arguments are positional and several share a type, such as the two Longs and the two
        // AtomicBooleans, so reordering either list would still compile but swap their meaning.
        handleVideoRecordEvent(
            startTimeMillis, maxDurationMillis, alive, sendRequested, file,
            prefs, recording, recordingStatus,
            camera, boundUseCases, provider,
            errorMessage, hasError,
            scope, torchEnabled, isFrontCamera,
            zoomRatio, zoomState,
            isRecording, permissionGranted, previewSize,
            event
        )
    }
}
