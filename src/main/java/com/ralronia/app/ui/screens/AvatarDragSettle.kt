/*
 * When a drag ends, steps the current photo index and clears the summed distance.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref

// A horizontal swipe of more than 90 px switches to the neighbouring photo.
internal class AvatarDragSettle(
    private val drag: Ref.FloatRef,
    private val photos: List<String>,
    private val current: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        when {
            // A negative sum is a leftward swipe. For example, -120 at index 0 of three photos
            // gives index 1, and at the last index nothing moves.
            drag.element < -90f && current.intValue < photos.lastIndex -> {
                current.intValue = current.intValue + 1
            }
            drag.element > 90f && current.intValue > 0 -> {
                current.intValue = current.intValue - 1
            }
        }
        // Zeroed so the next drag starts fresh.
        drag.element = 0f
    }
}
