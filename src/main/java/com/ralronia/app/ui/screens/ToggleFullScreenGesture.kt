/*
 * Runs awaitFullScreenToggle once per gesture. awaitEachGesture waits for all pointers to lift
 * before it starts the next one.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.toggleFullScreenGesture(
    fullScreen: MutableState<Boolean>,
) {
    awaitEachGesture {
        awaitFullScreenToggle(fullScreen)
    }
}
