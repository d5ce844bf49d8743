/*
 * Turns vertical drags into list scrolling while recording is on and the video recorder is closed.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VerticalDragDetector(
    private val recording: MutableState<Boolean>,
    private val videoRecorderOpen: MutableState<Boolean>,
    private val uiScope: CoroutineScope,
    private val listState: LazyListState
) {
    public suspend fun PointerInputScope.detect() {
        // The flags are checked once per detect call; if the check fails, no drag handler runs
        // until detect is called again.
        if (recording.value && !videoRecorderOpen.value) {
            detectVerticalDragGestures { change, dragAmount ->
                change.consume()
                // A 10 px downward drag calls scrollBy(-10f), moving the list 10 px toward its
                // start.
                uiScope.launch { listState.scrollBy(-dragAmount) }
            }
        }
    }
}
