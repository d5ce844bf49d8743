/*
 * Runs a pinch-to-zoom loop on pointer input. Each gesture starts from the camera's current zoom
 * ratio, or 1 without a camera. Every event with at least two pressed pointers multiplies that
 * ratio by the pinch scale and clamps it to the camera's range. When all pointers lift, zoom
 * resets to 1 unless static zoom is enabled.
 */
package com.ralronia.app.ui.components

import androidx.camera.core.Camera
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.ralronia.app.data.AppAppearance

internal suspend fun PointerInputScope.roundZoomGestures(
    prefs: AppAppearance,
    cameraDelegate: MutableState<Camera?>
) {
    awaitEachGesture {
        // Ждём минимум одно касание
        awaitFirstDown(requireUnconsumed = false)
        var savedZoom = cameraDelegate.value?.cameraInfo?.zoomState?.value?.zoomRatio ?: 1f

        while (true) {
            val event = awaitPointerEvent()
            val pressedCount = event.changes.count { it.pressed }

            if (pressedCount >= 2) {
                // Двухпальцевый зум
                val rawZoom = event.calculateZoom()
                val zoomState = cameraDelegate.value?.cameraInfo?.zoomState?.value
                if (zoomState != null && !rawZoom.isInfinite() && !rawZoom.isNaN()) {
                    // Example: saved zoom 2.0 with a pinch scale of 1.5 gives 3.0, which a maximum
                    // ratio of 2.5 clamps down to 2.5.
                    savedZoom = (savedZoom * rawZoom).coerceIn(
                        zoomState.minZoomRatio,
                        zoomState.maxZoomRatio
                    )
                    cameraDelegate.value?.cameraControl?.setZoomRatio(savedZoom)
                }
                event.changes.forEach { it.consume() }
            }

            // The loop ends once every pointer is lifted; events with a single pointer only keep
            // it waiting.
            if (event.changes.none { it.pressed }) break
        }

        // Сброс зума если не static-режим
        if (!prefs.staticRoundZoom) {
            cameraDelegate.value?.cameraControl?.setZoomRatio(1f)
        }
    }
}
