/*
 * Runs the edge-back drag handler once for each gesture unless disabled, and all gestures share
 * the same settling, drag and callback state.
 */
package com.ralronia.app.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal suspend fun PointerInputScope.edgeBackGestures(
    enabled: Boolean,
    coroutineScope: CoroutineScope,
    settling: MutableState<Boolean>,
    drag: MutableFloatState,
    progress: State<(Float) -> Unit>,
    back: State<() -> Unit>
) {
    if (!enabled) return
    awaitEachGesture {
        edgeBackDrag(coroutineScope, settling, drag, progress, back)
    }
}
