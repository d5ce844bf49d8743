/*
 * Detects a tap within one gesture: it waits for a press, checks each later pointer event, and
 * sets fullScreen to true when that press lifts while the gesture stayed a single, unmoved
 * pointer.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Opens full screen when a single pointer is released without moving beyond the touch slop.
internal suspend fun AwaitPointerEventScope.awaitFullScreenToggle(
    fullScreen: MutableState<Boolean>,
) {
    // requireUnconsumed = false lets the press count even if another handler already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    var single = true
    do {
        val event = awaitPointerEvent()
        // A second pointer, a consumed change or movement past the touch slop clears single, and
        // it stays cleared for the rest of the gesture.
        if (event.changes.size > 1 ||
            event.changes.any { change ->
                change.isConsumed || (change.position - down.position).getDistance() > viewConfiguration.touchSlop
            }
        ) {
            single = false
        }
        val current = event.changes.firstOrNull { it.id == down.id }
        // Only the first pointer's release opens full screen. Consuming it marks the release as
        // handled.
        if (current != null && !current.pressed && single) {
            current.consume()
            fullScreen.value = true
        }
    } while (event.changes.any { it.pressed })
}
