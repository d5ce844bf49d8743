/*
 * Pointer-input block that runs detectTapGestures on the given scope with OffsetNoOp as the tap
 * handler, so taps are detected but trigger nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class StoryTapGestures : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(onTap = OffsetNoOp)
    }
}
