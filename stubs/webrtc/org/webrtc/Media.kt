// Stand-in for the org.webrtc tracks, sources and RTP objects of io.getstream:stream-webrtc-android, whose
// engine is an Android native library that cannot load in a JVM. Tracks keep their enabled state and
// sinks, senders keep their parameters; no media flows.
package org.webrtc

import java.util.concurrent.atomic.AtomicLong

private val ids = AtomicLong()

internal fun newId(prefix: String) = "$prefix${ids.incrementAndGet()}"

abstract class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    enum class MediaType(internal val kind: String) { MEDIA_TYPE_AUDIO("audio"), MEDIA_TYPE_VIDEO("video") }

    @Volatile private var enabled = true

    fun id() = id
    fun kind() = kind
    fun enabled() = enabled
    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }
    open fun dispose() = Unit
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, "audio")

class VideoTrack internal constructor(id: String) : MediaStreamTrack(id, "video") {
    private val sinks = mutableSetOf<VideoSink>()

    /**
     * Sinks are only kept and never get a frame. The library's track passes each frame to every
     * sink.
     */
    fun addSink(sink: VideoSink) = synchronized(sinks) { sinks += sink }
    fun removeSink(sink: VideoSink) = synchronized(sinks) { sinks -= sink }
}

class MediaStream internal constructor(val id: String) {
    val audioTracks = mutableListOf<AudioTrack>()
    val videoTracks = mutableListOf<VideoTrack>()
}

class VideoFrame

fun interface VideoSink {
    fun onFrame(frame: VideoFrame)
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame)
}

open class MediaSource internal constructor() {
    open fun dispose() = Unit
}

class AudioSource internal constructor() : MediaSource()

class VideoSource internal constructor() : MediaSource() {
    @Volatile private var capturing = false
    @Volatile private var outputFormat = Triple(0, 0, 0)

    /**
     * Drops captured frames and only records whether capture started. The library's observer feeds
     * frames into the native source.
     */
    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) { capturing = success }
        override fun onCapturerStopped() { capturing = false }
        override fun onFrameCaptured(frame: VideoFrame) = Unit
    }

    fun adaptOutputFormat(width: Int, height: Int, fps: Int) {
        // The format is only stored. The library makes the native source scale and drop frames to
        // match it.
        outputFormat = Triple(width, height, fps)
    }
}

class RtpParameters internal constructor(val encodings: List<Encoding>) {
    data class Encoding(
        var maxBitrateBps: Int? = null,
        var minBitrateBps: Int? = null,
        var maxFramerate: Int? = null,
        var scaleResolutionDownBy: Double? = null
    )
}

class RtpSender internal constructor(private val track: MediaStreamTrack?, internal val streamIds: List<String>) {
    private val id = newId("sender")
    @Volatile private var encodings = listOf(RtpParameters.Encoding())

    fun id() = id
    fun track() = track

    /** A copy: changes take effect through [setParameters]. */
    val parameters: RtpParameters get() = RtpParameters(encodings.map { it.copy() })

    /**
     * Always accepts the parameters. The library's native sender can refuse them and return false.
     */
    fun setParameters(parameters: RtpParameters): Boolean {
        encodings = parameters.encodings.map { it.copy() }
        return true
    }
}

class RtpReceiver internal constructor(private val track: MediaStreamTrack) {
    private val id = newId("receiver")

    fun id() = id
    fun track(): MediaStreamTrack? = track
}

class RtpTransceiver internal constructor(
    internal val mediaType: MediaStreamTrack.MediaType,
    val sender: RtpSender,
    @Volatile internal var direction: RtpTransceiverDirection
) {
    enum class RtpTransceiverDirection(internal val sdp: String, internal val sends: Boolean, internal val receives: Boolean) {
        SEND_RECV("sendrecv", true, true),
        SEND_ONLY("sendonly", true, false),
        RECV_ONLY("recvonly", false, true),
        INACTIVE("inactive", false, false)
    }

    val receiver = RtpReceiver(if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) AudioTrack(newId("remote-audio")) else VideoTrack(newId("remote-video")))
    internal var mid: String? = null
    internal var receiving = false

    fun setDirection(direction: RtpTransceiverDirection): Boolean {
        this.direction = direction
        return true
    }
}
