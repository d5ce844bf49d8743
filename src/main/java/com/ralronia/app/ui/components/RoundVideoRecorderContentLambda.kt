/*
 * Draws the round-video recorder: a circular camera preview with a progress ring, camera-switch
 * and flash buttons, a lock hint or pause button, a timer, a cancel control and a send or record
 * button. The class holds state holders and callbacks shared with its caller. Content only reads
 * them to pick what is shown and enabled, and passes them on to the roundVideo… functions that
 * build the click and pointer handlers. The controls depend on the state: before locking, the main
 * button is hold-to-record; once lockedState is set, pause and send appear; stoppingState and
 * closingState disable most actions.
 */
package com.ralronia.app.ui.components

import androidx.camera.core.Camera
import androidx.camera.video.Recording
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.ui.icons.LynxIcons

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor parameter is a reference to a state holder or callback owned by the caller, so
 * writes made through handlers built here are seen by the caller, and the caller's writes
 * recompose this content.
 */
internal class RoundVideoRecorderContentLambda(
    private val startImmediately: Boolean,
    private val openProgress: Animatable<Float, AnimationVector1D>,
    private val flipAngle: Animatable<Float, AnimationVector1D>,
    private val prefs: AppAppearance,
    private val preview: PreviewView,
    private val cameraState: MutableState<Camera?>,
    private val readyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val elapsedState: MutableIntState,
    private val stoppingState: MutableState<Boolean>,
    private val switchingState: MutableState<Boolean>,
    private val uiScope: CoroutineScope,
    private val motion: Boolean,
    private val frontState: MutableState<Boolean>,
    private val flashState: MutableState<Boolean>,
    private val lockedState: MutableState<Boolean>,
    private val recordingState: MutableState<Recording?>,
    private val pausedState: MutableState<Boolean>,
    private val onSendWithExpiry: ((File, Int, Int) -> Unit)?,
    private val inlineMode: Boolean,
    private val beginState: State<() -> Unit>,
    private val finishState: State<(Boolean) -> Unit>,
    private val sendRequested: AtomicBoolean,
    private val file: File,
    private val closingState: MutableState<Boolean>,
    private val expiresToSendState: MutableState<Int>,
    private val alive: AtomicBoolean,
    private val currentSendWithExpiryState: State<(File, Int, Int) -> Unit>,
    private val currentSendState: State<(File, Int) -> Unit>,
    private val currentDismissState: State<() -> Unit>,
    private val expiryDialogState: MutableState<Boolean>,
) {
    // Content is an extension on BoxWithConstraintsScope, so it can read maxWidth and maxHeight
    // for sizing and use align to place children in the parent box.
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Circle size: at most 316dp or 88% of the width, leaving 210dp of height for the controls, but never below 140dp
        val size = minOf(316.dp, maxWidth * 0.88f, (maxHeight - 210.dp).coerceAtLeast(140.dp))
        // The full width and height are passed to roundVideoRecorderFlipLayer together with
        // openProgress and flipAngle. That layer transforms the whole circle, preview and ring
        // alike.
        val expanded = maxWidth
        val collapsed = maxHeight
        val viewportPadding = 8.dp
        val outerPadding = 16.dp
        // The outer box is 16dp larger than the circle. For example, a 316dp circle gives 332dp.
        // The inner 8dp padding on each side makes the preview exactly size wide, and the ring
        // canvas with its 2dp inset extends 6dp beyond the preview edge on every side.
        val diameterDp = outerPadding + size
        val inset = 2.dp
        // The circle is centred and then lifted 28dp, which leaves room for the control rows
        // anchored at the bottom.
        Box(
            modifier = Modifier.align(Alignment.Center).offset(y = (-28).dp).size(diameterDp)
                .graphicsLayer(roundVideoRecorderFlipLayer(openProgress, expanded, collapsed, flipAngle)),
        ) {
            Box(
                modifier = Modifier.fillMaxSize().padding(viewportPadding).clip(CircleShape).background(Color(0xFF171C24)),
            ) {
                // The camera and the static zoom preference are read here so they can key
                // pointerInput, which restarts the gesture handler when either one changes.
                val camera = cameraState.value
                val staticRoundZoom = prefs.staticRoundZoom
                // The handler is rebuilt only when a different prefs instance arrives. It reads
                // the camera through cameraState, not through the captured value.
                val pointerInput = remember(prefs) { roundVideoStaticPointerInput(prefs, cameraState) }
                AndroidView(
                    factory = roundVideoRecorderFactory(preview),
                    modifier = Modifier.fillMaxSize().pointerInput(camera, staticRoundZoom, pointerInput),
                )
                // The spinner shows only while the preview is not ready and no error is set. Once
                // an error exists, it is replaced by the error text below the circle.
                if (!readyState.value && errorState.value == null) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp).align(Alignment.Center),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // elapsedState is read inside onDraw, so a change in elapsed time redraws the ring
            // without recomposing the rest of the layout.
            Canvas(
                modifier = Modifier.fillMaxSize().padding(inset),
                onDraw = { drawRoundProgress(elapsedState.intValue) },
            )
        }
        // The error is placed half the circle size plus 20dp below the centre, which puts it just
        // under the circle. For example, a 316dp circle gives an offset of 178dp.
        errorState.value?.let { err ->
            Text(
                text = err,
                modifier = Modifier.align(Alignment.Center).offset(y = (size / 2f) + 20.dp).padding(horizontal = 24.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
        }
        Row(
            modifier = Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 86.dp).lynxGlass(RoundedCornerShape(50)).padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Switching is blocked until the camera is ready, and while stopping or while a switch
            // is already in progress. This stops a second flip from starting during the first.
            val canSwitch = readyState.value && !stoppingState.value && !switchingState.value
            LynxIconButton(
                onClick = roundVideoRecorderTapAction(uiScope, readyState, stoppingState, switchingState, motion, flipAngle, frontState, flashState),
                modifier = Modifier.size(44.dp),
                enabled = canSwitch,
            ) {
                Icon(
                    imageVector = LynxIcons.Default.Cameraswitch,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
            val flashEnabled = !stoppingState.value
            // The action is remembered without keys. It keeps the flashState holder itself, so it
            // still reads the current flash value after recompositions.
            val onFlashToggle = remember { roundVideoFlashToggleAction(flashState) }
            LynxIconButton(onClick = onFlashToggle, modifier = Modifier.size(44.dp), enabled = flashEnabled) {
                Icon(
                    imageVector = if (flashState.value) LynxIcons.Default.FlashOn else LynxIcons.Default.FlashOff,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
        }
        // The pause control exists only after locking. In the unlocked states, the hint column
        // takes its place in the same corner.
        if (lockedState.value) {
            // Pause/resume is only available for a running recording under the 60 s limit
            val canPause = readyState.value && recordingState.value != null && !stoppingState.value && elapsedState.intValue < 60000
            // The action is built once and keeps the holders it is given. The enabled flag above
            // is what stops taps after 60000 ms (60 s) or while stopping.
            val onPauseToggle = remember { roundVideoPauseAction(stoppingState, elapsedState, pausedState, recordingState) }
            LynxIconButton(
                onClick = onPauseToggle,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 22.dp, bottom = 92.dp).size(44.dp).lynxGlass(CircleShape),
                enabled = canPause,
            ) {
                Icon(
                    imageVector = if (pausedState.value) LynxIcons.Default.PlayArrow else LynxIcons.Default.Pause,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
        } else if (recordingState.value == null && !startImmediately) {
            // Nothing to lock before recording starts
        } else {
            // Hint: swipe up to lock the recording
            Column(
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 23.dp, bottom = 94.dp).width(40.dp).height(76.dp).lynxGlass(RoundedCornerShape(50)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The lock hint appears when not locked and either a recording exists or
                // startImmediately is set.
                Icon(
                    imageVector = LynxIcons.Default.Lock,
                    contentDescription = "Вверх — закрепить запись",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(10.dp))
                Icon(
                    imageVector = LynxIcons.Default.KeyboardArrowUp,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Row(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 12.dp).height(64.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.lynxGlass(RoundedCornerShape(50)).padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The recording dot turns to the muted variant color while paused and uses the
                // accent color while recording.
                val dotColor = if (pausedState.value) MaterialTheme.colorScheme.onSurfaceVariant else Color(0xFFFA5D72)
                Box(Modifier.size(8.dp).background(dotColor, CircleShape))
                Spacer(Modifier.width(9.dp))
                // Elapsed time is in milliseconds. For example, 75500 gives minutes 1 and seconds
                // "15", shown as "1:15". Minutes are not zero-padded.
                val minutes = elapsedState.intValue / 1000 / 60
                val seconds = "%02d".format(elapsedState.intValue / 1000 % 60)
                Text(
                    text = "$minutes:$seconds",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // In inline mode before locking, cancel is shown only as a dimmed label with a
                // left arrow. No click handler is attached to it here.
                if (!lockedState.value && inlineMode) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            imageVector = LynxIcons.Default.KeyboardArrowLeft,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.White.copy(alpha = 0.75f),
                        )
                        Text(
                            text = "Отмена",
                            color = Color.White.copy(alpha = 0.75f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    }
                } else {
                    // Cancel gets the same argument list as the send action below and is disabled
                    // while stopping. This prevents a cancel from overlapping an in-progress stop.
                    TextButton(
                        onClick = roundVideoCancelAction(sendRequested, file, stoppingState, closingState, expiresToSendState, recordingState, uiScope, motion, alive, currentSendWithExpiryState, elapsedState, currentSendState, currentDismissState),
                        enabled = !stoppingState.value,
                    ) {
                        Text("Отмена")
                    }
                }
            }
            if (lockedState.value) {
                // Sending needs an active recording and is refused once stopping or closing has
                // begun.
                val canSend = recordingState.value != null && !stoppingState.value && !closingState.value
                // Long press opens the expiry choice only when sending with expiry is supported
                val onLongSend = if (onSendWithExpiry != null) {
                    // This remember sits inside the branch, so it is kept only while that branch
                    // is composed. onSendWithExpiry is a val, so the branch choice stays the same
                    // for this instance.
                    remember { roundVideoExpiryAction(recordingState, stoppingState, closingState, pausedState, lockedState, expiryDialogState) }
                } else {
                    null
                }
                // The arguments are positional: label, tap action, size, enabled flag and the
                // optional long-press action. When the long-press action is null, no expiry choice
                // is offered.
                ChatSendButton(
                    "Отправить",
                    roundVideoSendAction(sendRequested, file, stoppingState, closingState, expiresToSendState, recordingState, uiScope, motion, alive, currentSendWithExpiryState, elapsedState, currentSendState, currentDismissState),
                    Modifier.size(56.dp),
                    canSend,
                    onLongSend,
                )
            } else if (inlineMode) {
                // In inline mode before locking, the camera button is only an indicator and has no
                // input handling.
                Box(
                    modifier = Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = LynxIcons.Default.Videocam,
                        contentDescription = "Кружок записывается",
                        modifier = Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }
            } else {
                // Readiness is passed as a pointerInput key, so the hold gesture detector restarts
                // when the camera becomes ready. The handler itself is rebuilt only when the begin
                // or finish callback holders change.
                val ready = readyState.value
                val holdInput = remember(beginState, finishState) {
                    roundVideoHoldToRecordInput(readyState, stoppingState, beginState, lockedState, finishState)
                }
                Box(
                    modifier = Modifier.size(64.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary).pointerInput(ready, holdInput),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = LynxIcons.Default.Videocam,
                        contentDescription = "Удерживайте для записи",
                        modifier = Modifier.size(28.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}
