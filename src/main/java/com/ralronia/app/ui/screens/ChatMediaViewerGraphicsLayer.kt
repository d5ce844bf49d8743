/*
 * Applies the viewer's zoom and pan to a graphics layer by reading three shared float states each
 * time the layer block runs, so gesture updates move the drawn media.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class ChatMediaViewerGraphicsLayer(
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Both axes take the same scale, so zooming keeps the media's aspect ratio.
        graphicsLayer.scaleX = chatMediaViewerScale(scale)
        graphicsLayer.scaleY = chatMediaViewerScale(scale)
        graphicsLayer.translationX = chatMediaViewerOffsetX(offsetX)
        graphicsLayer.translationY = chatMediaViewerOffsetY(offsetY)
    }
}
