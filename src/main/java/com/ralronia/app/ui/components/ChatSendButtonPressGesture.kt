/*
 * Builds a tap-gesture press handler that reports a press, then its release or cancel, to an
 * interaction source so press indication follows the gesture.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.geometry.Offset

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal fun chatSendButtonPressGesture(
    enabled: Boolean,
    source: MutableInteractionSource,
): suspend PressGestureScope.(Offset) -> Unit =
    { pressOffset ->
        if (enabled) {
            val press = PressInteraction.Press(pressOffset)
            source.emit(press)
            var wasReleased = false
            // If waiting is cancelled or fails, the press is closed with a non-suspending tryEmit
            // of Cancel before rethrowing, so the source is not left holding an open press.
            try {
                wasReleased = tryAwaitRelease()
            } catch (t: Throwable) {
                source.tryEmit(PressInteraction.Cancel(press))
                throw t
            }
            // tryAwaitRelease returns false when the gesture was canceled rather than released,
            // which selects Cancel over Release.
            val outcome =
                if (wasReleased) {
                    PressInteraction.Release(press)
                } else {
                    PressInteraction.Cancel(press)
                }
            source.tryEmit(outcome)
        }
    }
