/*
 * Detects a long press on a modifier by reading pointer events in the Initial pass, before child
 * handlers see them. Each gesture races the system long-press timeout against release, slop
 * movement or a second pointer; on timeout it calls the latest callback and consumes the gesture.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput

/**
 * First-pass long press for message-like rows. Fires once the long-press timeout passes
 * without the pointer being released, moved past touch slop or joined by another pointer,
 * then consumes the rest of the gesture.
 */
fun Modifier.lynxMessageLongPress(
    enabled: Boolean,
    onLongPress: () -> Unit
): Modifier = composed {
    // Keeps the newest callback without restarting pointerInput, whose only key is enabled.
    val latestOnLongPress by rememberUpdatedState(onLongPress)
    pointerInput(enabled) {
        // When disabled, the block ends at once, so no events are read or consumed.
        if (!enabled) return@pointerInput
        awaitEachGesture {
            val down = awaitFirstDown(
                requireUnconsumed = false,
                pass = PointerEventPass.Initial
            )
            // Null means the timeout elapsed with the press intact; true means the press was
            // abandoned first.
            val completed = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                while (true) {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val pressed = event.changes.firstOrNull { it.id == down.id }?.pressed == true
                    val movedFarEnough =
                        (event.changes.firstOrNull { it.id == down.id }?.position?.minus(down.position)?.getDistance() ?: 0f) >
                            viewConfiguration.touchSlop
                    // Counts every pressed pointer, so adding a second finger cancels the press.
                    val multitouch = event.changes.count { it.pressed } > 1
                    if (!pressed || multitouch || movedFarEnough) return@withTimeoutOrNull true
                }
                @Suppress("UNREACHABLE_CODE")
                false
            }
            if (completed == null) {
                latestOnLongPress()
                do {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // Each change is consumed until all pointers lift, so later handlers see the
                    // rest of the gesture as already consumed.
                    event.changes.forEach { it.consume() }
                } while (event.changes.any { it.pressed })
            }
        }
    }
}
