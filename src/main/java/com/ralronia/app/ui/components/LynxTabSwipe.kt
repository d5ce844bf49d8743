/*
 * Adds a horizontal swipe that moves the selection to the neighbouring entry in `options`: a left
 * swipe picks the next entry, a right swipe the previous one. Each gesture follows a single
 * pointer and sums its movement. Once past the touch slop, it settles as vertical (abandoned) or
 * horizontal. After locking horizontal, it consumes every change so other handlers see the drag as
 * taken. `onSelected` fires only on release past the threshold. Keying `pointerInput` on `options`
 * and `selected` restarts the handler when either changes, so the captured `selected` stays
 * current.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChangeIgnoreConsumed
import androidx.compose.ui.unit.dp
import kotlin.math.abs

fun Modifier.lynxTabSwipe(
    options: List<String>,
    selected: String,
    enabled: Boolean = true,
    onSelected: (String) -> Unit
): Modifier {
    if (!enabled || options.size < 2) return this
    return pointerInput(options, selected) {
        // The threshold is the larger of 48dp and twice the platform touch slop.
        val threshold = 48.dp.toPx().coerceAtLeast(viewConfiguration.touchSlop * 2f)
        awaitEachGesture {
            // With `requireUnconsumed = false`, swipes that start on children which consume the
            // down event are still tracked.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Main)
            var totalX = 0f
            var totalY = 0f
            var horizontal = false
            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                // A second finger ends the gesture without selecting anything.
                if (event.changes.size != 1) return@awaitEachGesture
                val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
                val drag = change.positionChangeIgnoreConsumed()
                // Someone else consumed an actual movement: give up this gesture.
                if (change.isConsumed && drag != Offset.Zero) return@awaitEachGesture
                totalX += drag.x
                totalY += drag.y
                if (!change.pressed) {
                    // Example: with three options, `selected` at index 1 and a negative `totalX`
                    // past the threshold, the target is index 2. At either end, the clamp keeps
                    // target equal to index, so no callback fires. If `selected` is not in
                    // `options`, index is -1 and nothing fires.
                    if (horizontal && abs(totalX) >= threshold) {
                        val index = options.indexOf(selected)
                        val target = (index + if (totalX < 0f) 1 else -1).coerceIn(0, options.lastIndex)
                        if (index >= 0 && target != index) onSelected(options[target])
                    }
                    return@awaitEachGesture
                }
                if (!horizontal) {
                    // The vertical test runs first, so ties count as vertical. A horizontal lock
                    // needs X above 1.35 times Y. For example, X = 20 with Y = 15 fails (20 <
                    // 20.25), so the gesture keeps waiting.
                    if (abs(totalY) > viewConfiguration.touchSlop && abs(totalY) >= abs(totalX)) {
                        return@awaitEachGesture
                    }
                    if (abs(totalX) > viewConfiguration.touchSlop && abs(totalX) > abs(totalY) * 1.35f) {
                        horizontal = true
                    }
                }
                // Consuming keeps scrolling parents from also acting on the locked horizontal
                // drag.
                if (horizontal) change.consume()
            }
        }
    }
}
