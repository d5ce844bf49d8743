/*
 * Adds a left-edge swipe-back gesture to a composable: a press within 28 px of the left edge
 * starts tracking, rightward movement drags the content, and release either completes the swipe
 * and calls onBack or springs back. The pointer loop writes the shared dragX offset, and
 * graphicsLayer reads it to move, fade and shadow the content. Progress is also reported as a
 * 0-to-1 fraction through the LocalEdgeBackProgress callback. isAnimating blocks new gestures
 * while a settle animation runs.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.launch

/**
 * The default is a no-op, so the modifier works without a provider.
 */
val LocalEdgeBackProgress = compositionLocalOf<(Float) -> Unit> { {} }

fun Modifier.lynxEdgeBack(enabled: Boolean = true, onBack: () -> Unit): Modifier = composed {
    val dragX = remember { mutableFloatStateOf(0f) }
    val isAnimating = remember { mutableStateOf(false) }
    val animScope = rememberCoroutineScope()
    // These holders let the long-running pointer coroutine call the latest onBack and progress
    // callback without restarting the loop, which is keyed only on enabled.
    val onBackState = rememberUpdatedState(onBack)
    val setProgress = rememberUpdatedState(LocalEdgeBackProgress.current)
    this.pointerInput(enabled) {
        if (!enabled) return@pointerInput
        awaitPointerEventScope {
            while (true) {
                val down = awaitFirstDown(requireUnconsumed = false)
                // Because requireUnconsumed is false, presses already consumed by children can
                // still start a swipe. Presses outside the edge strip or during a settle are
                // skipped.
                if (!(!isAnimating.value && down.position.x < 28f)) {
                    continue
                }
                val startX = down.position.x
                val totalDistance = size.width.toFloat()
                // Only react to LEFT→RIGHT drag (positive dx)
                var dragging = false
                while (true) {
                    val event = awaitPointerEvent()
                    // If the tracked pointer is missing from an event, tracking ends without a
                    // settle animation.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (!change.pressed) {
                        change.consume()
                        val threshold = 0.40f
                        val progress01 = (dragX.floatValue / totalDistance).coerceIn(0f, 1f)
                        // With a 1000 px width, releasing at dragX 450 gives 0.45, so the swipe
                        // completes. Releasing at 300 gives 0.30, so it springs back.
                        val shouldComplete = progress01 >= threshold
                        isAnimating.value = true
                        animScope.launch {
                            try {
                                val animatable = androidx.compose.animation.core.Animatable(dragX.floatValue)
                                animatable.animateTo(
                                    if (shouldComplete) totalDistance else 0f,
                                    animationSpec = LynxMotion.spec(210, MotionArea.Screens),
                                ) {
                                    dragX.floatValue = this.value
                                    setProgress.value(this.value / totalDistance)
                                }
                                // onBack runs only if the animation ends normally. On cancellation
                                // animateTo throws, and only the finally block runs.
                                if (shouldComplete) onBackState.value()
                            } finally {
                                dragX.floatValue = 0f
                                setProgress.value(0f)
                                isAnimating.value = false
                            }
                        }
                        break
                    }
                    val dx = change.positionChange().x
                    // Leftward movement never reduces dragX. Once dragging has started, every move
                    // is consumed so ancestors don't also scroll.
                    if (dx > 0) {
                        dragging = true
                        dragX.floatValue = (dragX.floatValue + dx).coerceIn(0f, totalDistance)
                        setProgress.value(dragX.floatValue / totalDistance)
                        change.consume()
                    } else if (dragging) {
                        change.consume()
                    }
                }
            }
        }
    }.graphicsLayer {
        translationX = dragX.floatValue
        val progress = (dragX.floatValue / size.width).coerceIn(0f, 1f)
        // Progress 0 gives elevation 4 and alpha 1, while 0.5 gives 14 and 0.75.
        shadowElevation = 4f * (1f - progress) + 24f * progress
        alpha = 1f * (1f - progress) + 0.5f * progress
    }
}
