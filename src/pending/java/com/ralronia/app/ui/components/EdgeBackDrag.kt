/*
 * Follows one pointer from a touch near the left edge and turns a mostly horizontal rightward move
 * into a drag. During the drag it writes the offset to drag and reports progress as a fraction of
 * width. It then sets settling before launching the settle coroutine, so new gestures are refused
 * while settling stays true.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.edgeBackDrag(
    coroutineScope: CoroutineScope,
    settling: MutableState<Boolean>,
    drag: MutableFloatState,
    progress: State<(Float) -> Unit>,
    back: State<() -> Unit>
) {
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // Only gestures starting near the left edge are handled.
    if (settling.value || down.position.x > 40.dp.toPx()) return
    val tracker = VelocityTracker()
    tracker.addPosition(down.uptimeMillis, down.position)
    // Width is floored at 1 so the clamp and the progress division never use zero.
    val width = size.width.toFloat().coerceAtLeast(1f)
    var dragging = false
    var released = false
    var event = awaitPointerEvent(PointerEventPass.Initial)
    while (true) {
        // The loop ends if the first pointer drops out of the event.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        val delta = change.position - down.position
        tracker.addPosition(change.uptimeMillis, change.position)
        // Vertical or leftward movement cancels the gesture before a drag starts.
        if (!dragging && (abs(delta.y) > viewConfiguration.touchSlop || delta.x < -viewConfiguration.touchSlop)) break
        // For example, with dy 10, dx must exceed both slop and 12.5.
        if (!dragging && delta.x > viewConfiguration.touchSlop && delta.x > abs(delta.y) * 1.25f) dragging = true
        if (dragging) {
            change.consume()
            // Moving back left of the start pins the offset at 0.
            drag.floatValue = delta.x.coerceIn(0f, width)
            progress.value(drag.floatValue / width)
        }
        if (!change.pressed) {
            released = true
            break
        }
        if (event.changes.any { it.pressed }) event = awaitPointerEvent(PointerEventPass.Initial) else break
    }
    if (!dragging) return
    // Velocity is in px per second. For example, with width 1000px, a release at 320px finishes,
    // but a release at 50px needs a rightward fling faster than 900dp/s.
    val velocity = tracker.calculateVelocity().x
    // Finish the back navigation when dragged far enough or flung quickly to the right.
    val shouldFinish = released && (drag.floatValue > width * 0.30f || drag.floatValue > 28.dp.toPx() && velocity > 900.dp.toPx()) && velocity > -500.dp.toPx()
    settling.value = true
    // Settling runs in the outer scope, outliving this gesture's pointer loop.
    coroutineScope.launch { settleEdgeBack(shouldFinish, width, drag, progress, back, settling) }
}
