/*
 * Adds each horizontal drag delta to a shared float for the whole gesture.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class AvatarDragDelta(private val drag: Ref.FloatRef) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, delta: Float) {
        // Marks the change consumed, so other pointer handlers that check consumption skip it.
        change.consume()
        drag.element += delta
    }
}
