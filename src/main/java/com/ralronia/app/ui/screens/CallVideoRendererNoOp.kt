/*
 * A renderer callback with an empty body, so invoking it has no effect.
 */
package com.ralronia.app.ui.screens

import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

internal object CallVideoRendererNoOp : (VideoTextureViewRenderer) -> Unit {
    override fun invoke(renderer: VideoTextureViewRenderer) {
    }
}
