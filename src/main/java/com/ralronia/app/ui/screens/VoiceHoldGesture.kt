/*
 * Handles press-and-hold on the mic bubble: a press released within 150 ms as a valid tap toggles
 * between voice and video mode and saves the choice, while a longer hold starts recording. During
 * the hold, movement from the start point is published in recordDragX and recordDragY, sliding up
 * locks the recording, and sliding left before locking marks it for cancellation. On exit,
 * including coroutine cancellation, the finally block settles the session: the video path writes
 * the cancelled and held flags, the voice path cancels or stops the recorder, and the drag offsets
 * return to zero.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import com.ralronia.app.data.VoiceRecorder
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal suspend fun AwaitPointerEventScope.voiceHoldGesture(
    haptic: HapticFeedback,
    context: Context,
    composerBlocked: State<() -> Boolean>,
    recordingPressUptime: MutableLongState,
    currentVideo: State<Boolean>,
    recorderPosition: MutableState<Offset>,
    videoMode: MutableState<Boolean>,
    beginVideo: State<() -> Unit>,
    beginVoice: State<() -> Unit>,
    recordDragX: MutableFloatState,
    recordDragY: MutableFloatState,
    videoLocked: MutableState<Boolean>,
    recordLocked: MutableState<Boolean>,
    videoCancelled: MutableState<Boolean>,
    videoHeld: MutableState<Boolean>,
    recording: MutableState<Boolean>,
    uiScope: CoroutineScope,
    deletingVoice: MutableState<Boolean>,
    recorder: VoiceRecorder,
    onVoiceRecording: (Boolean) -> Unit,
    voicePaused: MutableState<Boolean>,
    onSendVoiceWithExpiry: (File, Int, Int?) -> Unit,
    onSendVoice: (File, Int) -> Unit
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    // A blocked composer still consumes the press, so it never reaches recording.
    if (composerBlocked.value.invoke()) {
        down.consume()
        return
    }
    down.consume()
    recordingPressUptime.longValue = down.uptimeMillis
    val startedVideo = currentVideo.value
    // The same recorderPosition offset is added to every later position, so the delta compares
    // both points in one coordinate frame.
    val start = down.position + recorderPosition.value

    // -- quick tap (<150ms, no hold) --
    val tap = Ref.BooleanRef().apply { element = true }
    // If the pointer is still down at 150 ms, the timeout yields null and the code falls through
    // to recording.
    val quickTap = withTimeoutOrNull(150) {
        releasedBeforeHold(tap, down)
    }
    if (quickTap != null) {
        // The tap flag is false when releasedBeforeHold saw a lost, shared or out-of-bounds press;
        // those presses end the gesture without toggling.
        if (tap.element && !composerBlocked.value.invoke()) {
            // A short tap on the mic bubble flips between the audio-note and
            // video-note modes and remembers the choice.
            videoMode.value = !startedVideo
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            val dragPrefs = context.getSharedPreferences("lynx_composer", Context.MODE_PRIVATE)
            dragPrefs.edit().putBoolean("video_mode", videoMode.value).apply()
        }
        return
    }

    // -- hold >150ms: record (video circle or voice note), slide up to lock, slide left to cancel --
    if (composerBlocked.value.invoke()) return
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    if (startedVideo) beginVideo.value.invoke() else beginVoice.value.invoke()
    var outsideCancel = false
    var releasedInsideCancel = false
    try {
        while (true) {
            val event = awaitPointerEvent()
            // Losing the tracked pointer breaks out without setting releasedInsideCancel, so the
            // finally block treats it as a cancel.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            val current = change.position + recorderPosition.value
            val delta = current - start
            recordDragX.floatValue = delta.x
            recordDragY.floatValue = delta.y
            // Sliding more than 76 dp up locks the recording; the haptic fires only on the first
            // crossing, because the lock flag is already true afterward.
            if (delta.y < -76.dp.toPx()) {
                if (if (startedVideo) !videoLocked.value else !recordLocked.value) {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                if (startedVideo) {
                    videoLocked.value = true
                } else {
                    recordLocked.value = true
                }
            }
            // A left slide past 110 dp cancels only while unlocked. Once set, outsideCancel stays
            // true, so a delta.x of -120 followed by -20 still cancels.
            if (delta.x < -110.dp.toPx() && (if (startedVideo) !videoLocked.value else !recordLocked.value)) {
                outsideCancel = true
            }
            change.consume()
            // A release is the only path that marks a normal end.
            if (!change.pressed) {
                releasedInsideCancel = true
                break
            }
        }
    } finally {
        // Cancel when slid past the cancel threshold or when the pointer was never released.
        val cancelVideo = outsideCancel || !releasedInsideCancel
        if (startedVideo) {
            videoCancelled.value = cancelVideo
            videoHeld.value = false
        } else if (recording.value) {
            if (cancelVideo) {
                cancelRecordingAnimated(uiScope, recording, deletingVoice, recorder, onVoiceRecording, voicePaused, recordLocked, recordDragX, recordDragY, onSendVoiceWithExpiry, onSendVoice)
            } else if (!recordLocked.value) {
                stopRecording(recorder, onVoiceRecording, deletingVoice, voicePaused, recording, recordLocked, recordDragX, recordDragY, onSendVoiceWithExpiry, onSendVoice, true)
            }
        }
        // Offsets reset on both paths so the next gesture starts from zero.
        recordDragX.floatValue = 0f
        recordDragY.floatValue = 0f
    }
}
