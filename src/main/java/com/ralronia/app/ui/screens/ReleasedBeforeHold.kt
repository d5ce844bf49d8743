/*
 * Follows one pressed pointer until it lifts or the press is spoiled, returning true in every
 * case. It sets validTap to false when the pointer disappears, is consumed elsewhere, is joined by
 * another pressed pointer, or leaves the element's bounds.
 */
package com.ralronia.app.ui.screens

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.releasedBeforeHold(
    validTap: Ref.BooleanRef,
    down: PointerInputChange
): Boolean {
    var event = awaitPointerEvent()
    while (true) {
        val current = event.changes.firstOrNull { it.id == down.id }
        if (current == null || current.isConsumed) {
            validTap.element = false
            return true
        }
        if (event.changes.any { it.id != down.id && it.pressed }) {
            validTap.element = false
            return true
        }
        val slop = viewConfiguration.touchSlop
        // The bounds are the element size widened by touchSlop on every side. With a slop of 8 and
        // a width of 100, x from -8 to 108 still counts as inside.
        if (current.position.x < -slop || current.position.y < -slop ||
            current.position.x > size.width + slop || current.position.y > size.height + slop
        ) {
            validTap.element = false
            current.consume()
            return true
        }
        current.consume()
        if (!current.pressed) return true
        event = awaitPointerEvent()
    }
}
