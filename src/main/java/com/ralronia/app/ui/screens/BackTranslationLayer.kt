package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

import com.ralronia.app.AppUiState

class BackTranslationLayer(
    private val state: AppUiState,
    private val parentWidthPx: Int,
    private val backProgress: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    /**
     * With a 1000 px parent and back progress 0.5, content sits at -1000 * 0.18 * 0.5 = -90 px,
     * reaching 0 at progress 1.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Shifts the base content partly left while a chat is open, easing back with the back progress
        graphicsLayer.translationX = if (state.activeChat != null) {
            -parentWidthPx * 0.18f * (1f - backProgress.floatValue)
        } else {
            0f
        }
    }
}
