// Stand-in for the org.webrtc camera capturers, enumerators, SurfaceTextureHelper, RendererCommon and
// SurfaceViewRenderer (io.getstream:stream-webrtc-android), whose engine is an Android native library.
// The enumerators list the cameras that Android reports; a capturer keeps its camera and capture format,
// tells its observer when it starts and stops, and delivers no frames.
package org.webrtc

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.SurfaceView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context, capturerObserver: CapturerObserver)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler

    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
        fun onCameraSwitchError(errorDescription: String?)
    }

    fun switchCamera(switchEventsHandler: CameraSwitchHandler?)
}

interface CameraEnumerator {
    val deviceNames: Array<String>
    fun isFrontFacing(deviceName: String): Boolean
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer?
}

class Camera2Enumerator(context: Context) : CameraEnumerator {
    private val cameras = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    override val deviceNames: Array<String> get() = cameras.cameraIdList
    override fun isFrontFacing(deviceName: String) =
        cameras.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT
    /**
     * The eventsHandler is ignored here. The library's capturer calls it as the camera opens,
     * fails or closes.
     */
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        CameraCapturer(this, deviceName)

    companion object {
        // Gives true if any camera exists. The library also gives false when a camera has only
        // legacy Camera2 support.
        @JvmStatic fun isSupported(context: Context) = (context.getSystemService(Context.CAMERA_SERVICE) as CameraManager).cameraIdList.isNotEmpty()
    }
}

@Suppress("DEPRECATION")
class Camera1Enumerator(private val captureToTexture: Boolean) : CameraEnumerator {
    /**
     * Names are bare indices such as "0", which isFrontFacing parses back to a number. The library
     * gives cameras longer descriptive names.
     */
    override val deviceNames: Array<String> get() = Array(Camera.getNumberOfCameras()) { "$it" }
    override fun isFrontFacing(deviceName: String) =
        Camera.CameraInfo().also { Camera.getCameraInfo(deviceName.toInt(), it) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
    override fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        CameraCapturer(this, deviceName)
}

private class CameraCapturer(private val enumerator: CameraEnumerator, @Volatile private var deviceName: String) : CameraVideoCapturer {
    @Volatile private var helper: SurfaceTextureHelper? = null
    @Volatile private var observer: CapturerObserver? = null
    @Volatile private var format: Triple<Int, Int, Int>? = null

    override fun initialize(surfaceTextureHelper: SurfaceTextureHelper?, context: Context, capturerObserver: CapturerObserver) {
        helper = surfaceTextureHelper
        observer = capturerObserver
    }

    /**
     * Reports success at once and never delivers a frame. The library opens the camera and streams
     * frames to the observer.
     */
    override fun startCapture(width: Int, height: Int, framerate: Int) {
        val observer = checkNotNull(observer) { "capturer not initialized" }
        format = Triple(width, height, framerate)
        onCaptureThread { observer.onCapturerStarted(true) }
    }

    override fun stopCapture() {
        if (format == null) return
        format = null
        observer?.let { onCaptureThread(it::onCapturerStopped) }
    }

    override fun dispose() = stopCapture()

    override fun switchCamera(switchEventsHandler: CameraVideoCapturer.CameraSwitchHandler?) {
        val names = enumerator.deviceNames
        if (names.size < 2) return onCaptureThread { switchEventsHandler?.onCameraSwitchError("No camera to switch to.") }
        val next = names[(names.indexOf(deviceName) + 1) % names.size]
        deviceName = next
        onCaptureThread { switchEventsHandler?.onCameraSwitchDone(enumerator.isFrontFacing(next)) }
    }

    private fun onCaptureThread(block: () -> Unit) {
        runCatching { helper?.thread?.execute(block) }
    }
}

class SurfaceTextureHelper private constructor(internal val thread: ExecutorService) {
    fun dispose() = thread.shutdown()

    companion object {
        @JvmStatic fun create(threadName: String, sharedContext: EglBase.Context?) =
            SurfaceTextureHelper(Executors.newSingleThreadExecutor { Thread(it, threadName).apply { isDaemon = true } })
    }
}

class RendererCommon private constructor() {
    interface RendererEvents {
        fun onFirstFrameRendered()
        fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)
    }

    enum class ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}

/** Draws nothing. */
class SurfaceViewRenderer(context: Context) : SurfaceView(context), VideoSink {
    override fun onFrame(frame: VideoFrame) = Unit
}
