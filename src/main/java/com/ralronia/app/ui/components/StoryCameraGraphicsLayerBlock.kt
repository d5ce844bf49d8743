/*
 * Graphics layer block that sets nothing, leaving every layer property at its default.
 */
package com.ralronia.app.ui.components

import androidx.compose.ui.graphics.GraphicsLayerScope

internal object StoryCameraGraphicsLayerBlock : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) = Unit
}
