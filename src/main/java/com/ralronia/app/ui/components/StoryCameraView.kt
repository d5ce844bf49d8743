/*
 * Runs the story camera screen: a composable binds a CameraX preview, photo capture and video
 * capture to the screen's lifecycle and turns shutter taps into JPEG or MP4 files in the app
 * cache. Compose state holders carry the bound camera, the use cases, the recording in progress,
 * the display rotation and the error text between the composable, its effects and the capture
 * callbacks. The camera is rebound whenever the permission, the preview view or the lens changes,
 * and each rebinding is released when its effect is disposed. A recording's end comes back through
 * handleRecordEvent, which clears the recording state before the file goes on.
 */
package com.ralronia.app.ui.components

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralronia.app.ui.icons.LynxIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Plain readers and writers over the screen's state holders, so that handleRecordEvent and the
 * composable read and write the same camera, use cases, recording, rotation, busy flag and error.
 */
internal fun getCamera(state: State<Camera?>): Camera? = state.value
internal fun setCamera(state: MutableState<Camera?>, value: Camera?) { state.value = value }
internal fun setImageCapture(state: MutableState<ImageCapture?>, value: ImageCapture?) { state.value = value }
internal fun setVideoCapture(state: MutableState<VideoCapture<Recorder>?>, value: VideoCapture<Recorder>?) { state.value = value }
internal fun getRecording(state: State<Recording?>): Recording? = state.value
internal fun setRecording(state: MutableState<Recording?>, value: Recording?) { state.value = value }
internal fun getPreviewView(state: State<PreviewView?>): PreviewView? = state.value
internal fun getVideoMode(state: State<Boolean>): Boolean = state.value
internal fun getVideoRotation(state: MutableIntState): Int = state.intValue
internal fun setVideoRotation(state: MutableIntState, value: Int) { state.intValue = value }
internal fun getCurrentCaptured(state: State<(Uri) -> Unit>): (Uri) -> Unit = state.value
internal fun setBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setError(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * One event of a story video recording: the end of it frees the camera's recording slot and, when
 * the file was written, hands it on (storyCameraFinishCapture checks it holds sound); a failed
 * recording is deleted with a message.
 */
internal fun handleRecordEvent(
    event: VideoRecordEvent,
    alive: AtomicBoolean,
    file: File,
    scope: CoroutineScope,
    videoRotationState: MutableIntState,
    recordingState: MutableState<Recording?>,
    cameraState: MutableState<Camera?>,
    imageState: MutableState<ImageCapture?>,
    videoState: MutableState<VideoCapture<Recorder>?>,
    context: Context,
    currentCapturedState: State<(Uri) -> Unit>,
    errorState: MutableState<String?>,
) {
    // Start, status and other events change nothing; only the final event of a recording does any
    // work.
    if (event !is VideoRecordEvent.Finalize) return
    // The slot is cleared before the error check, so even a failed recording puts the shutter back
    // into start mode and unlocks the mode and lens buttons.
    setRecording(recordingState, null)
    // The torch may have been switched on at the start of a back-lens recording with flash, so it
    // is switched off here on every outcome.
    getCamera(cameraState)?.cameraControl?.enableTorch(false)
    // The next recording takes the display's rotation again.
    videoState.value?.targetRotation = getVideoRotation(videoRotationState)
    // A recording cut short because its source went inactive, for example when the screen stops,
    // is not deleted; it goes on like a finished one.
    if (event.hasError() && event.error != VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE) {
        file.delete()
        // After the screen is gone, alive is false, so no message is written into state that
        // nothing shows any more.
        if (alive.get()) setError(errorState, "Не удалось записать видео")
        return
    }
    // A new busy state is created here instead of the screen's own, so nothing written to it
    // reaches the shutter's enabled flag.
    scope.launch { storyCameraFinishCapture(context, file, alive, mutableStateOf(false), currentCapturedState, errorState) }
}

/**
 * The story camera: CameraX preview with a photo shutter and a video mode (tap to start and stop
 * recording, with sound), front and back lenses, the flash (the screen lights up for the front
 * lens) and a thirds grid. What is shot goes to onCaptured with whether it is a video.
 */
@Composable
fun StoryCamera(onDismiss: () -> Unit, onCaptured: (Uri, Boolean) -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    fun granted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    // Only the camera permission gates the preview; the microphone is checked again at each
    // recording start.
    val cameraAllowed = remember { mutableStateOf(granted(Manifest.permission.CAMERA)) }
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The launcher asks for the camera and the microphone, but this result updates only the
        // camera flag.
        cameraAllowed.value = granted(Manifest.permission.CAMERA)
    }
    val alive = remember { AtomicBoolean(true) }
    val previewView = remember { mutableStateOf<PreviewView?>(null) }
    val camera = remember { mutableStateOf<Camera?>(null) }
    val image = remember { mutableStateOf<ImageCapture?>(null) }
    val video = remember { mutableStateOf<VideoCapture<Recorder>?>(null) }
    val recording = remember { mutableStateOf<Recording?>(null) }
    val videoMode = remember { mutableStateOf(false) }
    val videoRotation = remember { mutableIntStateOf(0) }
    val front = remember { mutableStateOf(false) }
    val flash = remember { mutableStateOf(false) }
    val grid = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val photoLight = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val photoCaptured = rememberUpdatedState<(Uri) -> Unit> { onCaptured(it, false) }
    val videoCaptured = rememberUpdatedState<(Uri) -> Unit> { onCaptured(it, true) }
    // Takes the first element of the sequence that starts at context and matches the filter; when
    // none matches, activity is null and the front-lens screen light has no window to brighten.
    val activity = remember(context) { generateSequence(context, StoryCameraUnwrapContext).firstOrNull(StoryCameraActivityFilter) as Activity? }

    DisposableEffect(lifecycleOwner) {
        // Leaving the app ends a recording in progress.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) getRecording(recording)?.stop() }
        lifecycleOwner.lifecycle.addObserver(observer)
        StoryCameraLifecycleDisposable(alive, lifecycleOwner, observer, recording)
    }
    // Keyed on the preview view, so the display listener is registered again for each new view and
    // removed by the returned disposable.
    DisposableEffect(previewView.value) {
        val displays = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val listener = StoryCameraDisplayListener(previewView, videoMode, videoRotation, recording)
        // A null handler makes the listener's callbacks run on the looper of the calling thread,
        // here the main thread.
        displays.registerDisplayListener(listener, null)
        StoryCameraDisplayListenerDisposable(displays, listener)
    }
    // Any change to the permission, the view or the lens disposes the old binding and starts a new
    // one.
    DisposableEffect(cameraAllowed.value, previewView.value, front.value) {
        // bound and disposed are shared between the provider listener and onDispose, since the
        // listener may run after the effect has already been disposed.
        val bound = Ref.ObjectRef<Array<UseCase>>().apply { element = emptyArray() }
        val disposed = Ref.BooleanRef()
        val future = ProcessCameraProvider.getInstance(context)
        val view = previewView.value
        if (cameraAllowed.value && view != null) {
            future.addListener({
                // If the lens or view changed before the provider was ready, this stale listener
                // binds nothing.
                if (disposed.element) return@addListener
                // A provider that fails to load leaves the camera, image and video states null, so
                // the shutter does nothing and only the error is shown.
                val provider = runCatching { future.get() }.getOrNull() ?: run {
                    error.value = "Камера недоступна"
                    return@addListener
                }
                val preview = Preview.Builder().build().also { it.surfaceProvider = view.surfaceProvider }
                val imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                val videoCapture = VideoCapture.withOutput(Recorder.Builder().build())
                val selector = if (front.value) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                runCatching {
                    // Everything is unbound first so that only one lens's use cases are bound at a
                    // time.
                    provider.unbindAll()
                    val useCases = arrayOf<UseCase>(preview, imageCapture, videoCapture)
                    setCamera(camera, provider.bindToLifecycle(lifecycleOwner, selector, *useCases))
                    // bound is set only after bindToLifecycle succeeds, so a failed binding leaves
                    // an empty array for release.
                    bound.element = useCases
                    setImageCapture(image, imageCapture)
                    setVideoCapture(video, videoCapture)
                }.onFailure { error.value = "Камера недоступна" }
            }, ContextCompat.getMainExecutor(context))
        }
        // Being lazy, this runs inside onDispose, so future.isDone is checked at disposal time:
        // the provider is passed only if it had loaded by then, otherwise null.
        val release by lazy { StoryCameraCameraDisposable(bound, if (future.isDone) runCatching { future.get() }.getOrNull() else null, recording, camera, image, video) }
        val flag = StoryCameraDisposedFlag(disposed)
        onDispose {
            // The flag is set before release, so a provider listener still waiting on the main
            // executor sees disposed and returns.
            flag.dispose()
            release.dispose()
        }
    }
    // The front lens has no flash: the screen itself lights up while the photo is taken.
    DisposableEffect(photoLight.value) {
        val window = activity?.window
        // The window's own brightness is read before it is changed, so it can be put back.
        val previous = window?.attributes?.screenBrightness
        // Setting screenBrightness to 1f drives the screen to full brightness while the front-lens
        // photo is taken.
        if (photoLight.value && window != null) window.attributes = window.attributes.also { it.screenBrightness = 1f }
        // previous is passed only when the light was switched on; for an effect keyed on false,
        // null is passed.
        StoryCameraBrightnessRestore(if (photoLight.value) previous else null, window)
    }

    // One tap does one of three things: takes a photo in photo mode, starts a recording in video
    // mode when none is running, or stops the running one.
    val shoot: () -> Unit = shoot@{
        error.value = null
        if (!videoMode.value) {
            // Before the camera is bound there is no capture, and the tap does nothing.
            val capture = image.value ?: return@shoot
            val file = File(context.cacheDir, "story-${System.currentTimeMillis()}.jpg")
            busy.value = true
            // With flash on and the front lens, photoLight is true and the flash mode below is
            // FLASH_MODE_OFF; with the back lens the hardware flash fires instead.
            if (flash.value && front.value) photoLight.value = true
            capture.flashMode = if (flash.value && !front.value) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            capture.takePicture(
                ImageCapture.OutputFileOptions.Builder(file).build(), ContextCompat.getMainExecutor(context),
                StoryCameraCaptureCallback(alive, context, file, busy, photoLight, photoCaptured, error),
            )
        } else if (recording.value == null) {
            val capture = video.value ?: return@shoot
            val file = File(context.cacheDir, "story-${System.currentTimeMillis()}.mp4")
            // The rotation kept by the display listener is applied before the recording starts;
            // handleRecordEvent sets it again when the recording ends.
            capture.targetRotation = videoRotation.intValue
            // The back lens keeps its torch lit for the whole recording; the front lens records
            // without light.
            if (flash.value && !front.value) camera.value?.cameraControl?.enableTorch(true)
            val pending = capture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
            // Without the microphone permission the video is recorded silently rather than
            // failing.
            val withSound = if (granted(Manifest.permission.RECORD_AUDIO)) pending.withAudioEnabled() else pending
            // A non-null recording turns the shutter into a stop button and locks the mode and
            // lens buttons until the final event clears it.
            setRecording(
                recording,
                withSound.start(
                    ContextCompat.getMainExecutor(context),
                    StoryCameraRecordEventConsumer(alive, file, scope, videoRotation, recording, camera, image, video, context, videoCaptured, error),
                ),
            )
        } else {
            // Stopping only requests the end; the recording state is cleared later, when the final
            // event reaches handleRecordEvent.
            recording.value?.stop()
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (cameraAllowed.value) {
            AndroidView(
                factory = { PreviewView(it).also { view -> previewView.value = view } },
                modifier = Modifier.fillMaxSize().graphicsLayer(StoryCameraGraphicsLayerBlock),
            )
            // The grid is drawn over the preview only while the camera is allowed.
            if (grid.value) Canvas(Modifier.fillMaxSize(), onDraw = StoryCameraThirdsGrid)
        } else {
            Button(
                onClick = { permissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) },
                modifier = Modifier.align(Alignment.Center),
                content = `ComposableSingletons$StoryCameraKt`.lambda_3,
            )
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            LynxIconButton(onClick = onDismiss, icon = `ComposableSingletons$StoryCameraKt`.lambda_1)
            Box(Modifier.weight(1f))
            LynxIconButton(onClick = { grid.value = !grid.value }, icon = `ComposableSingletons$StoryCameraKt`.lambda_2)
            LynxIconButton(onClick = { flash.value = !flash.value }) {
                Icon(if (flash.value) LynxIcons.Default.FlashOn else LynxIcons.Default.FlashOff, "Вспышка", tint = Color.White)
            }
        }
        Column(Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            error.value?.let { Text(it, Modifier.padding(8.dp), color = Color(0xFFFF6B6B)) }
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
                // While a recording runs, the mode cannot switch, so a stop tap cannot turn into a
                // photo.
                TextButton(onClick = { if (recording.value == null) videoMode.value = !videoMode.value }) {
                    Text(if (videoMode.value) "Видео" else "Фото", color = Color.White)
                }
                val recordingNow = recording.value != null
                // The shutter is disabled while busy is true, so photos are not taken again before
                // the running capture's callback has been handled.
                Box(
                    Modifier.size(72.dp).border(4.dp, Color.White, CircleShape).padding(8.dp)
                        .background(if (videoMode.value) Color(0xFFFF3B30) else Color.White, CircleShape)
                        .clickable(enabled = !busy.value, onClickLabel = if (recordingNow) "Остановить" else "Снять", onClick = shoot),
                )
                // The lens cannot change during a recording, since changing it would rebind the
                // camera under that recording.
                LynxIconButton(onClick = { if (recording.value == null) front.value = !front.value }) {
                    Icon(LynxIcons.Default.Cameraswitch, "Сменить камеру", tint = Color.White)
                }
            }
        }
    }
}
