/*
 * Records round video messages: one composable owns every piece of state in remembered holders and
 * hands the holders themselves to top-level helpers, so the helpers and this composable's effects
 * read and write the same values. Once permission is granted and whenever the lens changes, the
 * camera is bound through ProcessCameraProvider, which sets ready and videoCapture. Only then does
 * begin start a CameraX recording into a single cache file. Recording events flow into
 * handleVideoRecordEvent, which moves the timer and clears recording on Finalize. The send path
 * waits for that clearing before it reads the file, while the cancel path only closes the
 * recorder. sendRequested and alive are AtomicBooleans shared between these paths and the record
 * listener.
 */
package com.ralronia.app.ui.components

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** A round video message is at most one minute long. */
private const val MAX_ROUND_MS = 60_000L

/**
 * The round video message recorder over the chat: a CameraX preview in a circle, switching lenses
 * with a flip, the torch, pinch zoom, and the record button (hold to record, slide up to lock,
 * release to send; locked, it pauses, sends, or asks for a self-destruct timer on a long press).
 * What was recorded goes to [onReady] with its length in ms, or to [onSendWithExpiry] with a timer.
 * [startImmediately] starts recording as soon as the camera is ready; [inlineMode] is the
 * composer's held recording, whose controls show as labels until it is locked: the composer's
 * [held] ends with the release, which sends, and its [heldLocked] locks the recording.
 */
@Composable
fun RoundVideoRecorder(
    onDismiss: () -> Unit,
    onReady: (File, Int) -> Unit,
    onSendWithExpiry: ((File, Int, Int) -> Unit)? = null,
    startImmediately: Boolean = false,
    inlineMode: Boolean = false,
    held: State<Boolean>? = null,
    heldLocked: State<Boolean>? = null,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val uiScope = rememberCoroutineScope()
    val prefs = AppAppearancePrefs.current
    val motion = !LynxMotion.reduced()
    fun granted(permission: String) = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    // Only the camera permission is tracked here, and the launcher rechecks it whatever the result
    // holds. The binding effect is keyed on this value, so a fresh grant binds the camera. The
    // microphone is checked again at each start, so without it a recording is silent rather than
    // refused.
    val permissionGranted = remember { mutableStateOf(granted(Manifest.permission.CAMERA)) }
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionGranted.value = granted(Manifest.permission.CAMERA)
    }
    val preview = remember { PreviewView(context) }
    // There is one file per recorder instance in cacheDir, named by the open time in ms. Every
    // recording of this instance reuses it.
    val file = remember { File(context.cacheDir, "lynx_round_${System.currentTimeMillis()}.mp4") }
    // handleVideoRecordEvent drops events once this is false, and stop's wait loop gives up on it.
    val alive = remember { AtomicBoolean(true) }
    // stop sets this, while begin and the cancel path clear it. When a recording ends with an
    // error, handleVideoRecordEvent deletes the file only if this is unset.
    val sendRequested = remember { AtomicBoolean(false) }
    // With reduced motion the open animation starts finished.
    val openProgress = remember { Animatable(if (motion) 0f else 1f) }
    val flipAngle = remember { Animatable(0f) }
    val provider = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    val camera = remember { mutableStateOf<Camera?>(null) }
    val boundUseCases = remember { mutableStateOf<Array<UseCase>>(emptyArray()) }
    val videoCapture = remember { mutableStateOf<VideoCapture<Recorder>?>(null) }
    val zoomState = remember { mutableStateOf<ZoomState?>(null) }
    val zoomRatio = remember { mutableStateOf(1f) }
    val previewSize = remember { mutableStateOf(IntSize.Zero) }
    val ready = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val hasError = remember { mutableStateOf(false) }
    val elapsed = remember { mutableIntStateOf(0) }
    val stopping = remember { mutableStateOf(false) }
    val switching = remember { mutableStateOf(false) }
    val closing = remember { mutableStateOf(false) }
    // Uses the last used lens when rememberRoundCamera is on. Otherwise it uses the roundCamera
    // setting, where any value but "back" means the front lens.
    val front = remember { mutableStateOf(if (prefs.rememberRoundCamera) prefs.lastRoundFront else prefs.roundCamera != "back") }
    val flash = remember { mutableStateOf(false) }
    // A full-screen recorder that records at once starts locked, so no hold is needed. In inline
    // mode the lock comes later, through heldLocked.
    val locked = remember { mutableStateOf(!inlineMode && startImmediately) }
    val recording = remember { mutableStateOf<Recording?>(null) }
    // This is true for as long as a Recording object exists, paused ones included.
    val isRecording = remember { derivedStateOf { recording.value != null } }
    val paused = remember { mutableStateOf(false) }
    val expiresToSend = remember { mutableStateOf(0) }
    val expiryDialog = remember { mutableStateOf(false) }
    // These callbacks are wrapped so that coroutines launched earlier, such as stop's wait loop,
    // call the newest ones. Without onSendWithExpiry, a timed send becomes onReady and the timer
    // is dropped.
    val currentSend = rememberUpdatedState(onReady)
    val currentSendWithExpiry = rememberUpdatedState(onSendWithExpiry ?: { f: File, ms: Int, _: Int -> onReady(f, ms) })
    val currentDismiss = rememberUpdatedState(onDismiss)

    LaunchedEffect(Unit) {
        // Both permissions are asked for if either is missing. The launch does not suspend, so the
        // open animation (220 ms, or 0 with reduced motion) runs alongside the system prompt.
        if (!permissionGranted.value || !granted(Manifest.permission.RECORD_AUDIO)) permissions.launch(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        openProgress.animateTo(1f, tween(if (motion) 220 else 0))
    }
    DisposableEffect(lifecycleOwner) {
        // Leaving the app ends the recording without sending it.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) recording.value?.stop() }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The returned disposable runs its dispose when the lifecycle owner changes or the
        // recorder leaves composition.
        RecordingDisposable(lifecycleOwner, observer, alive, sendRequested, file, recording, camera, boundUseCases, provider)
    }
    // The camera is bound again for each lens; a recording keeps its lens.
    DisposableEffect(permissionGranted.value, front.value) {
        // The provider listener runs later on the main executor. If permission or lens changed in
        // between, this stale listener returns early, so only the newest binding is applied.
        var disposed = false
        val future = ProcessCameraProvider.getInstance(context)
        if (permissionGranted.value) {
            // This holds begin and switchCamera off until the new camera is bound.
            ready.value = false
            future.addListener({
                if (disposed) return@addListener
                // If the provider future fails, the error shows and ready stays false.
                val cameras = runCatching { future.get() }.getOrNull() ?: run {
                    error.value = "Камера недоступна"
                    return@addListener
                }
                val selector = if (front.value) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
                val previewCase = Preview.Builder().build().also { it.surfaceProvider = preview.surfaceProvider }
                val video = VideoCapture.withOutput(Recorder.Builder().build())
                runCatching {
                    // The previous lens's use cases are unbound before the new preview and capture
                    // pair is bound.
                    cameras.unbindAll()
                    val useCases = arrayOf<UseCase>(previewCase, video)
                    val bound = cameras.bindToLifecycle(lifecycleOwner, selector, *useCases)
                    provider.value = cameras
                    camera.value = bound
                    boundUseCases.value = useCases
                    videoCapture.value = video
                    // This is a snapshot of the zoom state at bind time; later changes are not
                    // observed here.
                    zoomState.value = bound.cameraInfo.zoomState.value
                    error.value = null
                    ready.value = true
                }.onFailure { error.value = "Камера недоступна" }
            }, ContextCompat.getMainExecutor(context))
        }
        onDispose { disposed = true }
    }
    // The torch lights the back lens only.
    LaunchedEffect(camera.value, flash.value, front.value) {
        // The effect reruns on any of its three keys. For example, flash true with the front lens
        // gives enableTorch(false).
        camera.value?.cameraControl?.enableTorch(flash.value && !front.value)
    }

    // Without a bound camera, while a recording is live, or during a stop, begin does nothing.
    // Repeated presses therefore never start a second recording.
    val begin = rememberUpdatedState<() -> Unit> begin@{
        if (!ready.value || recording.value != null || stopping.value) return@begin
        val capture = videoCapture.value ?: return@begin
        elapsed.intValue = 0
        // This clears any send flag left by an earlier stop.
        sendRequested.set(false)
        // Each recording starts from an empty file, so nothing of an earlier one is sent with it.
        file.writeBytes(ByteArray(0))
        val pending = capture.output.prepareRecording(context, FileOutputOptions.Builder(file).build())
        // Audio is enabled only if the microphone permission is held at this moment.
        val withSound = if (granted(Manifest.permission.RECORD_AUDIO)) pending.withAudioEnabled() else pending
        // The start time goes to the listener as a fallback for when CameraX reports no recorded
        // duration yet.
        recording.value = withSound.start(
            ContextCompat.getMainExecutor(context),
            RoundVideoRecordListener(
                SystemClock.elapsedRealtime(), MAX_ROUND_MS, alive, sendRequested, file, prefs, recording, elapsed, camera,
                boundUseCases, provider, error, hasError, uiScope, flash, front.value, zoomRatio, zoomState, isRecording,
                permissionGranted, previewSize,
            ),
        )
    }
    // finish(true) takes the send path and finish(false) the cancel path. Each helper returns a
    // new lambda, which is invoked at once.
    val finish = rememberUpdatedState<(Boolean) -> Unit> { send ->
        if (send) {
            roundVideoSendAction(sendRequested, file, stopping, closing, expiresToSend, recording, uiScope, motion, alive, currentSendWithExpiry, elapsed, currentSend, currentDismiss)()
        } else {
            roundVideoCancelAction(sendRequested, file, stopping, closing, expiresToSend, recording, uiScope, motion, alive, currentSendWithExpiry, elapsed, currentSend, currentDismiss)()
        }
    }
    // The effect reruns each time ready turns true, for example after a lens switch. begin returns
    // without effect while a recording exists.
    if (startImmediately) LaunchedEffect(ready.value) { if (ready.value) begin.value() }
    // The composer hooks are used only when both held states are given in inline mode.
    if (inlineMode && held != null && heldLocked != null) {
        LaunchedEffect(heldLocked.value) { if (heldLocked.value) locked.value = true }
        // A release before anything was recorded closes the recorder.
        LaunchedEffect(held.value) { if (!held.value && !heldLocked.value && !locked.value) finish.value(recording.value != null) }
    }

    // Back presses and taps outside the dialog take the cancel path.
    Dialog(
        onDismissRequest = roundVideoCancelAction(sendRequested, file, stopping, closing, expiresToSend, recording, uiScope, motion, alive, currentSendWithExpiry, elapsed, currentSend, currentDismiss),
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // usePlatformDefaultWidth is false, so this dim layer covers the full screen width.
        BoxWithConstraints(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.55f))) {
            // The content receives the state holders rather than their values, so what it writes
            // reaches this function's effects and helpers.
            val content = RoundVideoRecorderContentLambda(
                startImmediately, openProgress, flipAngle, prefs, preview, camera, ready, error, elapsed, stopping, switching,
                uiScope, motion, front, flash, locked, recording, paused, onSendWithExpiry, inlineMode, begin, finish,
                sendRequested, file, closing, expiresToSend, alive, currentSendWithExpiry, currentSend, currentDismiss,
                expiryDialog,
            )
            with(content) { Content() }
        }
    }
    // The chosen seconds are stored in expiresToSend before the timed send runs, because stop
    // reads them after the file is finished.
    if (expiryDialog.value) {
        SendExpiryDialog(
            onDismiss = { expiryDialog.value = false },
            onSend = { seconds ->
                expiryDialog.value = false
                expiresToSend.value = seconds
                SendRecordingExpiringAction(
                    sendRequested, file, stopping, closing, expiresToSend, recording, uiScope, motion, alive,
                    currentSendWithExpiry, elapsed, currentSend, currentDismiss,
                )()
            },
        )
    }
}

/**
 * Stops the recording and, once CameraX has finished the file, hands it on: with the timer chosen
 * in the expiry dialog when [fallback] is set (a timer of 0 falls back to a plain send), else as
 * it is. Then the recorder closes. A second tap while stopping does nothing.
 */
internal fun stop(
    sendRequested: AtomicBoolean,
    file: File,
    stopping: MutableState<Boolean>,
    closing: MutableState<Boolean>,
    expiresToSend: MutableState<Int>,
    recording: MutableState<Recording?>,
    uiScope: CoroutineScope,
    motion: Boolean,
    alive: AtomicBoolean,
    currentSendWithExpiry: State<(File, Int, Int) -> Unit>,
    elapsed: MutableIntState,
    currentSend: State<(File, Int) -> Unit>,
    currentDismiss: State<() -> Unit>,
    fallback: Boolean,
) {
    // With no live recording there is nothing to send, and the recorder stays open.
    val live = recording.value ?: return
    if (stopping.value || closing.value) return
    stopping.value = true
    // The flag is set before stop, so the Finalize event will not delete the file even if it
    // reports an error. File length then decides below.
    sendRequested.set(true)
    live.stop()
    // The loop polls every 16 ms. If alive turns false, it stops waiting and goes on with whatever
    // the file holds.
    uiScope.launch {
        // The record listener clears the recording on CameraX's Finalize event.
        while (recording.value != null && alive.get()) delay(16)
        closing.value = true
        // This read comes after Finalize, so it holds the last Status value, capped at 60000 ms.
        val ms = elapsed.intValue
        // A recording that wrote nothing (no frames from the camera) is not sent.
        if (file.length() > 0) {
            // For example, fallback with expiresToSend 30 calls onSendWithExpiry(file, ms, 30).
            // With 0, it calls onReady(file, ms).
            if (fallback && expiresToSend.value > 0) currentSendWithExpiry.value(file, ms, expiresToSend.value) else currentSend.value(file, ms)
        } else {
            file.delete()
        }
        // With motion, the close animation gets 180 ms before dismissal.
        if (motion) delay(180)
        currentDismiss.value()
    }
}

/**
 * This wraps the send action over the same shared state; finish calls it and invokes the result at
 * once.
 */
internal fun roundVideoSendAction(
    sendRequested: AtomicBoolean, file: File, stopping: MutableState<Boolean>, closing: MutableState<Boolean>,
    expiresToSend: MutableState<Int>, recording: MutableState<Recording?>, uiScope: CoroutineScope, motion: Boolean,
    alive: AtomicBoolean, currentSendWithExpiry: State<(File, Int, Int) -> Unit>, elapsed: MutableIntState,
    currentSend: State<(File, Int) -> Unit>, currentDismiss: State<() -> Unit>,
): () -> Unit = SendRecordingAction(
    sendRequested, file, stopping, closing, expiresToSend, recording, uiScope, motion, alive, currentSendWithExpiry, elapsed, currentSend, currentDismiss,
)

/**
 * Closes the recorder without sending: RecordingDisposable stops the recording and deletes the
 * file, as no send was requested.
 */
internal fun roundVideoCancelAction(
    sendRequested: AtomicBoolean, file: File, stopping: MutableState<Boolean>, closing: MutableState<Boolean>,
    expiresToSend: MutableState<Int>, recording: MutableState<Recording?>, uiScope: CoroutineScope, motion: Boolean,
    alive: AtomicBoolean, currentSendWithExpiry: State<(File, Int, Int) -> Unit>, elapsed: MutableIntState,
    currentSend: State<(File, Int) -> Unit>, currentDismiss: State<() -> Unit>,
): () -> Unit = cancel@{
    // The cancel path does nothing while a stop or close is under way. The closing flag it sets
    // below in turn blocks any later stop or cancel during the dismiss delay.
    if (stopping.value || closing.value) return@cancel
    sendRequested.set(false)
    closing.value = true
    // Dismissal comes after 180 ms with motion and immediately without it.
    uiScope.launch {
        if (motion) delay(180)
        currentDismiss.value()
    }
}

/**
 * One recording event: the status moves the timer (and pauses at the one-minute limit); the end
 * frees the recording, turns the torch off and keeps the lens for next time when the settings ask
 * for it. A failed recording that nobody asked to send is deleted with a message.
 */
internal fun handleVideoRecordEvent(
    startTimeMillis: Long,
    maxDurationMillis: Long,
    alive: AtomicBoolean,
    sendRequested: AtomicBoolean,
    file: File,
    prefs: AppAppearance,
    recording: MutableState<Recording?>,
    recordingStatus: MutableIntState,
    camera: MutableState<Camera?>,
    boundUseCases: MutableState<Array<UseCase>>,
    provider: MutableState<ProcessCameraProvider?>,
    errorMessage: MutableState<String?>,
    hasError: MutableState<Boolean>,
    scope: CoroutineScope,
    torchEnabled: MutableState<Boolean>,
    isFrontCamera: Boolean,
    zoomRatio: State<Float>,
    zoomState: MutableState<ZoomState?>,
    isRecording: State<Boolean>,
    permissionGranted: State<Boolean>,
    previewSize: MutableState<IntSize>,
    event: VideoRecordEvent,
) {
    // Events that arrive after the recorder is gone are ignored.
    if (!alive.get()) return
    // Nanoseconds become milliseconds: 2_500_000_000 ns gives 2500 ms.
    val recorded = event.recordingStats.recordedDurationNanos / 1_000_000L
    // Early events report 0 recorded, so wall time since begin is used instead.
    val ms = if (recorded > 0) recorded else SystemClock.elapsedRealtime() - startTimeMillis
    if (event !is VideoRecordEvent.Finalize) {
        if (event is VideoRecordEvent.Status) {
            // The timer is capped at the limit. For example, 61200 ms shows as 60000.
            recordingStatus.intValue = ms.coerceAtMost(maxDurationMillis).toInt()
            // At the limit the recording holds still, to be sent or cancelled.
            if (ms >= maxDurationMillis) recording.value?.pause()
        }
        // Non-final events other than Status change nothing here.
        return
    }
    // Clearing the recording ends stop's wait loop and lets begin start a new one.
    recording.value = null
    torchEnabled.value = false
    camera.value?.cameraControl?.enableTorch(false)
    // The lens is saved only when the setting is on and the value changed, so unchanged recordings
    // cause no prefs write.
    if (prefs.rememberRoundCamera && prefs.lastRoundFront != isFrontCamera) AppAppearancePrefs.update(prefs.copy(lastRoundFront = isFrontCamera))
    // When a send was requested, stop decides by file length instead.
    if (event.hasError() && !sendRequested.get()) {
        file.delete()
        hasError.value = true
        errorMessage.value = "Не удалось записать видео"
    }
}

/** Switches the lens with a flip of the circle; the torch goes off, as the front lens has none. */
internal fun switchCamera(
    uiScope: CoroutineScope,
    ready: MutableState<Boolean>,
    stopping: MutableState<Boolean>,
    switching: MutableState<Boolean>,
    motion: Boolean,
    flipAngle: Animatable<Float, AnimationVector1D>,
    front: MutableState<Boolean>,
    flash: MutableState<Boolean>,
) {
    // Taps are ignored until the camera is bound, while a stop is under way, or during a flip.
    if (!ready.value || stopping.value || switching.value) return
    switching.value = true
    uiScope.launch {
        // The circle turns edge-on (90°) before the lens changes. It then snaps to -90° and turns
        // back to 0, so the swap happens while the circle is hidden: 280 ms in all with motion,
        // none without.
        if (motion) flipAngle.animateTo(90f, tween(140))
        // Changing the lens re-keys the binding effect, which unbinds and binds again.
        front.value = !front.value
        flash.value = false
        if (motion) {
            flipAngle.snapTo(-90f)
            flipAngle.animateTo(0f, tween(140))
        }
        // This is cleared only after the flip, so taps during it are dropped.
        switching.value = false
    }
}

internal fun roundVideoRecorderTapAction(
    uiScope: CoroutineScope, ready: MutableState<Boolean>, stopping: MutableState<Boolean>, switching: MutableState<Boolean>,
    motion: Boolean, flipAngle: Animatable<Float, AnimationVector1D>, front: MutableState<Boolean>, flash: MutableState<Boolean>,
): () -> Unit = SwitchCameraAction(uiScope, ready, stopping, switching, motion, flipAngle, front, flash)

internal fun roundVideoFlashToggleAction(flash: MutableState<Boolean>): () -> Unit = ToggleFlashAction(flash)

internal fun roundVideoPauseAction(
    stopping: MutableState<Boolean>, elapsed: MutableIntState, paused: MutableState<Boolean>, recording: MutableState<Recording?>,
): () -> Unit = TogglePauseAction(stopping, elapsed, paused, recording)

internal fun roundVideoExpiryAction(
    recording: MutableState<Recording?>, stopping: MutableState<Boolean>, closing: MutableState<Boolean>,
    paused: MutableState<Boolean>, locked: MutableState<Boolean>, expiryDialog: MutableState<Boolean>,
): () -> Unit = PauseAndLockAction(recording, stopping, closing, paused, locked, expiryDialog)

internal fun roundVideoRecorderFlipLayer(
    openProgress: Animatable<Float, AnimationVector1D>, width: Dp, height: Dp, flipAngle: Animatable<Float, AnimationVector1D>,
): GraphicsLayerScope.() -> Unit = AnimatedRoundVideoTransform(openProgress, width, height, flipAngle)

/**
 * The factory returns the one remembered PreviewView each time, so the surface provider given to
 * Preview during binding stays tied to the view on screen.
 */
internal fun roundVideoRecorderFactory(preview: PreviewView): (Context) -> View = { preview }

internal fun roundVideoStaticPointerInput(prefs: AppAppearance, camera: MutableState<Camera?>) =
    PointerInputEventHandler { roundZoomGestures(prefs, camera) }

/**
 * The record button: pressing starts the recording, sliding up past 76 dp locks it, sliding left
 * past 110 dp before that cancels it; releasing an unlocked recording sends it.
 */
internal fun roundVideoHoldToRecordInput(
    ready: State<Boolean>,
    stopping: State<Boolean>,
    begin: State<() -> Unit>,
    locked: MutableState<Boolean>,
    finish: State<(Boolean) -> Unit>,
) = PointerInputEventHandler {
    awaitEachGesture {
        // The press is seen even if another handler has already consumed it.
        val down = awaitFirstDown(requireUnconsumed = false)
        // If the camera is not ready or a stop is under way, the whole gesture is ignored and
        // nothing starts.
        if (!ready.value || stopping.value) return@awaitEachGesture
        down.consume()
        begin.value()
        var cancelled = false
        while (true) {
            // Only the first pointer is followed; if it drops out of the event, the loop ends.
            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
            val delta = change.position - down.position
            // The offset is measured from the press point, with y negative upward. For example, 80
            // dp up locks the recording. The lock is never cleared here.
            if (delta.y < -76.dp.toPx()) locked.value = true
            // A cancel counts only before the lock and stays set even if the finger slides back.
            if (!locked.value && delta.x < -110.dp.toPx()) cancelled = true
            change.consume()
            if (!change.pressed) break
        }
        // Cancel wins over everything. A locked recording keeps running after release, for the
        // on-screen controls to end. Otherwise, release sends.
        if (cancelled) finish.value(false) else if (!locked.value) finish.value(true)
    }
}

/** The recording's progress around the circle: a full turn is one minute. */
internal fun DrawScope.drawRoundProgress(elapsedMs: Int) {
    // Nothing is drawn before the first timer update.
    if (elapsedMs <= 0) return
    val stroke = 4.dp.toPx()
    // The arc starts at the top and runs clockwise: 15000 ms sweeps 90°. It is inset by half the
    // stroke, so the stroke stays inside the bounds.
    drawArc(
        color = Color(0xFFFA5D72),
        startAngle = -90f,
        sweepAngle = 360f * (elapsedMs.toFloat() / MAX_ROUND_MS).coerceIn(0f, 1f),
        useCenter = false,
        topLeft = Offset(stroke / 2f, stroke / 2f),
        size = Size(size.width - stroke, size.height - stroke),
        style = Stroke(stroke, cap = StrokeCap.Round),
    )
}
