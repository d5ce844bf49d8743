/*
 * Records in a shared flag whether a pointer position lies outside the inner circle, on the
 * surrounding ring.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt

private class RingHitTest(
    private val pointerInput: PointerInputScope,
    private val ring: Ref.BooleanRef,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val cx = offset.x - (pointerInput.size.width / 2f)
        val cy = offset.y - (pointerInput.size.height / 2f)
        // The radius is 0.34 of the width, as in detectRoundVideoTaps; in a 200 px box a point 90
        // px above centre gives 90 > 68, so the flag becomes true.
        ring.element = sqrt(x = cx * cx + cy * cy) > pointerInput.size.width * 0.34f
    }
}
