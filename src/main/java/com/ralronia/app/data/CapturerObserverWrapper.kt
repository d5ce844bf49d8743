/*
 * Wraps the capturer's observer, passing every event through to delegateObserver unchanged while
 * logging capture start and stamping each frame's arrival time on the client.
 */
package com.ralronia.app.data

import android.util.Log
import org.webrtc.CapturerObserver
import org.webrtc.VideoFrame

internal class CapturerObserverWrapper(
    private val delegateObserver: CapturerObserver,
    private val client: WebRtcClient,
) : CapturerObserver {
    override fun onCapturerStarted(success: Boolean) {
        delegateObserver.onCapturerStarted(success)
        Log.i("LynxWebRTC", "camera capturer started success=$success")
    }

    override fun onCapturerStopped() {
        delegateObserver.onCapturerStopped()
    }

    override fun onFrameCaptured(frame: VideoFrame) {
        // Wall-clock milliseconds, recorded before the frame is forwarded downstream.
        client.lastCameraFrameAt = System.currentTimeMillis()
        delegateObserver.onFrameCaptured(frame)
    }
}
