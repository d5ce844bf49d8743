/*
 * Two-argument function object passing the renderer and the isLocal flag straight to
 * viewModel.bindCallRenderer; it keeps no state besides viewModel.
 */
package com.ralronia.app.ui

import com.ralronia.app.AppViewModel
import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

internal class BindCallRenderer(private val viewModel: AppViewModel) : (VideoTextureViewRenderer, Boolean) -> Unit {
    override fun invoke(renderer: VideoTextureViewRenderer, isLocal: Boolean) {
        viewModel.bindCallRenderer(renderer, isLocal)
    }
}
