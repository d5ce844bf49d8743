/*
 * Pauses while a press is held. It sets paused, suspends until the pointer is released or the
 * gesture is cancelled, then unpauses in either case.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PressGestureHandler(
    private val paused: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: PressGestureScope, offset: Offset) {
        setPaused(paused, true)
        scope.tryAwaitRelease()
        setPaused(paused, false)
    }
}
