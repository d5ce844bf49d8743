/*
 * Adds tap, double-tap and press-and-hold handling for a video surface to a modifier. Holding for
 * 350 ms on the right side plays at 2x. Holding on the left side pauses and steps the position
 * backward. On release, the speed and play state captured at press time are restored and onHold
 * receives null.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun Modifier.videoPlaybackGestures(
    controller: LynxVideoController?,
    enabled: Boolean = true,
    onTap: (Offset) -> Unit = {},
    onDoubleTap: (Offset) -> Unit = {},
    onHold: (Float?) -> Unit = {},
): Modifier {
    // rememberUpdatedState lets the long-lived pointer coroutine call the newest lambdas, so new
    // lambdas on recomposition do not restart gesture detection.
    val tapAction by rememberUpdatedState(onTap)
    val doubleTapAction by rememberUpdatedState(onDoubleTap)
    val holdAction by rememberUpdatedState(onHold)
    // Gesture detection restarts only when controller or enabled changes.
    return pointerInput(controller, enabled) {
        if (!enabled) return@pointerInput
        detectTapGestures(
            onDoubleTap = { doubleTapAction(it) },
            onLongPress = {},
            onPress = { offset ->
                coroutineScope {
                    // These are captured at press time so the finally block can restore them.
                    val originalSpeed = controller?.speed ?: 1f
                    val wasPlaying = controller?.playing == true
                    var activated = false
                    val job = launch {
                        // Releasing before 350 ms cancels this job, so a quick tap never changes
                        // playback.
                        delay(350)
                        val state = controller ?: return@launch
                        if (!state.prepared) return@launch
                        val width = size.width.toFloat()
                        // Holding in the middle band does nothing; the right side plays at 2x, the left side rewinds.
                        val excluded = width * 0.42f..width * 0.58f
                        // For example, with a width of 1000 a hold at x between 420 and 580 is
                        // ignored.
                        if (offset.x in excluded) return@launch
                        activated = true
                        // For example, x=700 of 1000 selects 2x playback, while x=300 selects
                        // rewind.
                        if (offset.x >= width * 0.5f) {
                            state.changeSpeed(2f)
                            state.play(true)
                            holdAction(2f)
                        } else {
                            state.play(false)
                            holdAction(-2f)
                            var position = state.position.toFloat()
                            // The loop moves the position back 100 every 50 ms, clamped at 0,
                            // until the job is cancelled on release.
                            while (isActive) {
                                delay(50)
                                position = (position - 100f).coerceAtLeast(0f)
                                state.seekTo(position.toInt())
                            }
                        }
                    }
                    try {
                        tryAwaitRelease()
                    } finally {
                        // NonCancellable lets cleanup suspend even if the press coroutine was
                        // cancelled. Joining first stops the rewind loop before playback is
                        // restored.
                        withContext(NonCancellable) {
                            job.cancelAndJoin()
                            // Playback is restored only if the hold actually changed it.
                            if (activated) {
                                controller?.changeSpeed(originalSpeed)
                                controller?.play(wasPlaying)
                                holdAction(null)
                            }
                        }
                    }
                }
            },
            onTap = { tapAction(it) },
        )
    }
}
