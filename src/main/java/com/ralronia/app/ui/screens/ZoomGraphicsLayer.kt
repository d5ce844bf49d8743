/*
 * Scales the layer equally on both axes by the current zoom value; used as a graphicsLayer block,
 * zoom changes update the layer without recomposing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

private class ZoomGraphicsLayer(
    private val zoom: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        with(receiver = graphicsLayer) {
            scaleX = zoom.value
            scaleY = zoom.value
        }
    }
}
