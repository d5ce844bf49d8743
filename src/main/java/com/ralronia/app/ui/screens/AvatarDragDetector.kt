/*
 * Detects horizontal drags, sums their deltas, and steps the current photo index when each drag
 * ends.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal suspend fun PointerInputScope.detectAvatarDrag(
    photos: List<String>,
    current: MutableIntState,
) {
    // There is one accumulator per call, and the settle step sets it back to zero after each drag.
    val drag = Ref.FloatRef()
    detectHorizontalDragGestures(
        onDragEnd = AvatarDragSettle(drag, photos, current),
        onHorizontalDrag = AvatarDragDelta(drag),
    )
}
