/*
 * Adds each drag event's horizontal delta to a shared float holder, which the release handler
 * later reads as the total distance.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import kotlin.jvm.internal.Ref

internal class DragAccumulator(
    private val dragX: Ref.FloatRef,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        dragX.element += offset.x
    }
}
