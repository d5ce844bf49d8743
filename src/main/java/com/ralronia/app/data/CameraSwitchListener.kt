/*
 * Records the camera-switch result, mirrors the local preview to match and logs it; errors are
 * only logged.
 */
package com.ralronia.app.data

import android.util.Log
import org.webrtc.CameraVideoCapturer

internal class CameraSwitchListener(private val client: WebRtcClient) : CameraVideoCapturer.CameraSwitchHandler {
    override fun onCameraSwitchDone(isFrontCamera: Boolean) {
        client.currentCameraIsFront = isFrontCamera
        // Runs on the main thread; a null renderer or any exception is ignored.
        client.mainHandler.post { runCatching { client.localRenderer?.setMirror(isFrontCamera) } }
        Log.i("LynxWebRTC", "camera switched front=$isFrontCamera")
    }

    override fun onCameraSwitchError(errorDescription: String?) {
        Log.w("LynxWebRTC", "switchCamera error: ${errorDescription.orEmpty()}")
    }
}
