/*
 * Exposes unbindCallRenderer as a function value taking a WebRTC VideoTextureViewRenderer and a
 * Boolean, both forwarded to the view model unchanged.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

class UnbindCallRendererRef(private val viewModel: AppViewModel) : (VideoTextureViewRenderer, Boolean) -> Unit {
    override fun invoke(p1: VideoTextureViewRenderer, p2: Boolean) {
        viewModel.unbindCallRenderer(p1, p2)
    }
}
