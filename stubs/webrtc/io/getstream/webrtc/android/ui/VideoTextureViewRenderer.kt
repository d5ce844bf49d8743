// Stand-in for io.getstream.webrtc.android.ui.VideoTextureViewRenderer (not served at any version): a
// TextureView that keeps its renderer state (EGL context, events, scaling, mirror, paused) and draws nothing.
package io.getstream.webrtc.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

open class VideoTextureViewRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), VideoSink {
    private var eglContext: EglBase.Context? = null
    private var rendererEvents: RendererCommon.RendererEvents? = null
    private var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT
    private var mirror = false
    private var paused = false

    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        eglContext = sharedContext
        this.rendererEvents = rendererEvents
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        this.scalingType = scalingType
    }

    fun setMirror(mirror: Boolean) {
        this.mirror = mirror
    }

    fun pauseVideo() {
        paused = true
    }

    fun resumeVideo() {
        paused = false
    }

    /**
     * Drops each frame. The library renderer draws frames through EGL and calls rendererEvents,
     * which this stub never calls.
     */
    override fun onFrame(frame: VideoFrame) = Unit
}
