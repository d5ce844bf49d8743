/*
 * Logs renderer events, tagging each line with whether it is the local renderer.
 */
package com.ralronia.app.data

import android.util.Log
import org.webrtc.RendererCommon

internal class RendererEventsLogger(private val local: Boolean) : RendererCommon.RendererEvents {
    override fun onFirstFrameRendered() {
        Log.i("LynxWebRTC", "renderer first frame local=$local")
    }

    /**
     * Rotation is logged as reported, beside width x height.
     */
    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        Log.i("LynxWebRTC", "renderer resolution local=$local ${videoWidth}x$videoHeight rotation=$rotation")
    }
}
