/*
 * Dispose handler that calls onUnbindRenderer when the effect ends, passing the same renderer and
 * isLocal flag it was constructed with.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

class UnbindRendererDisposable(
    private val onUnbindRenderer: (VideoTextureViewRenderer, Boolean) -> Unit,
    private val renderer: VideoTextureViewRenderer,
    private val isLocal: Boolean,
) : DisposableEffectResult {
    override fun dispose() {
        onUnbindRenderer(renderer, isLocal)
    }
}
