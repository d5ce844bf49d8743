/*
 * Maps pinch and pan gestures to the zoom and offset states that the viewer's graphics layer
 * reads.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.chatMediaViewerTransformGestures(scale: MutableFloatState, offsetX: MutableFloatState, offsetY: MutableFloatState) {
    // With panZoomLock off, panning and zooming can happen in one gesture.
    detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
        chatMediaViewerSetScale(scale, (chatMediaViewerScale(scale) * zoom).coerceIn(1f, 4f))
        // Zoom is clamped to 1–4×, so 3.5 × 1.5 gives 4. At 1× the offsets reset to zero, so
        // unzoomed media stays centred.
        if (chatMediaViewerScale(scale) > 1f) {
            chatMediaViewerSetOffsetX(offsetX, chatMediaViewerOffsetX(offsetX) + pan.x)
            chatMediaViewerSetOffsetY(offsetY, chatMediaViewerOffsetY(offsetY) + pan.y)
        } else {
            chatMediaViewerSetOffsetX(offsetX, 0f)
            chatMediaViewerSetOffsetY(offsetY, 0f)
        }
    }
}
