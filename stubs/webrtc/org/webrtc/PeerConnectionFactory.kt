// Stand-in for org.webrtc.PeerConnectionFactory, EglBase and the default codec factories
// (io.getstream:stream-webrtc-android), whose engine is an Android native library that cannot load in a
// JVM. The factory makes the stand-in tracks and peer connections; its peer connections call back on one
// signaling thread of the factory. EGL and codecs only keep their state.
package org.webrtc

import android.content.Context
import java.util.concurrent.Executors
import org.webrtc.audio.JavaAudioDeviceModule

class PeerConnectionFactory private constructor() {
    class InitializationOptions private constructor(internal val context: Context) {
        class Builder internal constructor(private val context: Context) {
            /**
             * Ignores the flag, while the library turns on its internal tracer.
             */
            fun setEnableInternalTracer(enable: Boolean) = this
            fun createInitializationOptions() = InitializationOptions(context)
        }

        companion object {
            @JvmStatic fun builder(context: Context) = Builder(context)
        }
    }

    class Builder internal constructor() {
        private var audioDeviceModule: JavaAudioDeviceModule? = null
        private var encoderFactory: DefaultVideoEncoderFactory? = null
        private var decoderFactory: DefaultVideoDecoderFactory? = null

        fun setAudioDeviceModule(audioDeviceModule: JavaAudioDeviceModule) = apply { this.audioDeviceModule = audioDeviceModule }
        fun setVideoEncoderFactory(encoderFactory: DefaultVideoEncoderFactory) = apply { this.encoderFactory = encoderFactory }
        fun setVideoDecoderFactory(decoderFactory: DefaultVideoDecoderFactory) = apply { this.decoderFactory = decoderFactory }
        fun createPeerConnectionFactory(): PeerConnectionFactory {
            checkNotNull(initializedWith) { "PeerConnectionFactory.initialize was not called" }
            return PeerConnectionFactory()
        }
    }

    private val signaling = Executors.newSingleThreadExecutor { Thread(it, "signaling_thread").apply { isDaemon = true } }

    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource?) = VideoTrack(id)

    /**
     * Never gives null here, while the library returns null when the native connection cannot be
     * created.
     */
    fun createPeerConnection(configuration: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(configuration, observer, signaling)

    fun dispose() = signaling.shutdown()

    companion object {
        @Volatile private var initializedWith: InitializationOptions? = null

        // Only stores the options, while the library loads and initializes its native library
        // here.
        @JvmStatic fun initialize(options: InitializationOptions) {
            initializedWith = options
        }

        @JvmStatic fun builder() = Builder()
    }
}

class EglBase private constructor() {
    class Context internal constructor()

    val eglBaseContext = Context()

    fun release() = Unit

    companion object {
        @JvmStatic fun create() = EglBase()
    }
}

class DefaultVideoEncoderFactory(
    private val eglContext: EglBase.Context?,
    private val enableIntelVp8Encoder: Boolean,
    private val enableH264HighProfile: Boolean
)

class DefaultVideoDecoderFactory(private val eglContext: EglBase.Context?)
