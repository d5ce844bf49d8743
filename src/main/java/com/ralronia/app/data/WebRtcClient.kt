/*
 * Runs one WebRTC audio or video call at a time on Android. All native WebRTC work happens on one
 * dedicated handler thread, where a single factory is built at construction. prepare() builds each
 * call's media objects, and retireCurrentCallLocked() tears them down. An atomic generation
 * counter is bumped by prepare() and closeCall(). Posted tasks and peer observers capture its
 * value and drop their work once it changes, so callbacks from a retired call are ignored.
 * Signaling goes through createOffer, acceptOffer, applyAnswer and addRemoteIce, with remote
 * candidates queued while remoteDescriptionReady is false. A stats loop every five seconds grades
 * network quality and retunes outgoing video, and SDP helpers rewrite Opus parameters and video
 * payload order.
 */
package com.ralronia.app.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import io.getstream.webrtc.android.ui.VideoTextureViewRenderer

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Construction returns at once: engine setup is only posted to the RTC thread. Later work that
 * uses factory on that thread runs after it because the handler executes tasks in posting order.
 */
class WebRtcClient(context: Context, private val listener: Listener) {
    /**
     * Callbacks to the call UI. onPeerConnectionState and onNetworkQuality default to no-ops. The
     * ICE state, peer state, local candidate and error callbacks are posted to the main thread.
     * onNetworkQuality is called directly from inside the stats callback.
     */
    interface Listener {
        fun onLocalIce(candidate: IceCandidate)
        fun onConnectionState(state: PeerConnection.IceConnectionState)
        fun onPeerConnectionState(state: PeerConnection.PeerConnectionState) = Unit
        fun onNetworkQuality(level: String) = Unit
        fun onError(message: String)
    }

    /**
     * An SdpObserver that does nothing, so subclasses override only the callbacks they need;
     * failures are silently dropped unless a subclass overrides them.
     */
    open class SdpAdapter : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String) = Unit
        override fun onSetFailure(error: String) = Unit
    }

    /**
     * Snapshot of one call's native objects. It lets retireCurrentCallLocked null the live fields
     * at once while disposeRetired frees the captured objects later.
     */
    private data class CallResources(
        val peerConnection: PeerConnection?,
        val audioSource: AudioSource?,
        val audioTrack: AudioTrack?,
        val videoSource: VideoSource?,
        val videoTrack: VideoTrack?,
        val remoteVideoTrack: VideoTrack?,
        val videoCapturer: VideoCapturer?,
        val surfaceTextureHelper: SurfaceTextureHelper?,
        val cryptor: NativeCallCryptor?
    )

    /**
     * The application context is kept rather than the passed context, so the client does not hold
     * on to the caller's context.
     */
    private val appContext = context.applicationContext
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The single thread on which WebRTC objects are created, changed and disposed. The private
     * methods ending in Locked are only called from tasks running on it.
     */
    private val rtcThread = HandlerThread("").apply { start() }
    internal val rtcHandler = Handler(rtcThread.looper)
    /**
     * Incremented by prepare and closeCall. Observers, posted tasks and the stats loop compare
     * their captured value with it and stop when they differ.
     */
    private val generation = AtomicInteger(0)

    private lateinit var factory: PeerConnectionFactory
    private lateinit var eglBase: EglBase
    /**
     * Volatile because these fields are written on the RTC thread but also read from the main
     * thread by bindRenderer and unbindRenderer, and the renderer fields are written from the main
     * thread.
     */
    @Volatile private var peerConnection: PeerConnection? = null
    @Volatile private var audioSource: AudioSource? = null
    @Volatile private var audioTrack: AudioTrack? = null
    @Volatile private var videoSource: VideoSource? = null
    @Volatile private var videoTrack: VideoTrack? = null
    @Volatile private var remoteVideoTrack: VideoTrack? = null
    @Volatile private var videoCapturer: VideoCapturer? = null
    @Volatile private var surfaceTextureHelper: SurfaceTextureHelper? = null
    @Volatile internal var localRenderer: VideoTextureViewRenderer? = null
    @Volatile private var remoteRenderer: VideoTextureViewRenderer? = null
    /**
     * Reset to 0 just before each capture start. The camera watchdog treats a value older than the
     * start time as "no frame arrived yet".
     */
    @Volatile internal var lastCameraFrameAt = 0L
    private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Identity-based set, so renderer.init runs exactly once per view object regardless of how
     * equals is defined. It is only touched on the main thread.
     */
    private val initializedRenderers: MutableSet<VideoTextureViewRenderer> = Collections.newSetFromMap(IdentityHashMap())
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Last cumulative bytes sent and received per transport stats id. The quality loop records
     * only the growth since the previous tick.
     */
    private val trafficTotals = mutableMapOf<String, Pair<Long, Long>>()
    /**
     * Remote candidates that arrived before the remote description was applied. Only the RTC
     * thread touches it, and retireCurrentCallLocked clears it.
     */
    private val pendingRemoteIce = mutableListOf<IceCandidate>()
    internal var remoteDescriptionReady = false
    /**
     * Always either "video" or "audio"; prepare maps any other kind to "audio".
     */
    private var currentKind: String = "audio"
    private var callCryptor: NativeCallCryptor? = null
    /**
     * Generation owning the running stats loop. It is -1 when there is no call, which makes any
     * pending loop tick exit.
     */
    @Volatile private var qualityMonitorGeneration = -1
    /**
     * Last quality level reported, so the listener and the video retuning are triggered only when
     * the level changes.
     */
    @Volatile private var lastQualityLevel = "unknown"
    /**
     * Written from any thread; buildRtcConfiguration reads it on the RTC thread at the next
     * prepare or setIceConfig.
     */
    @Volatile private var configuredIceServers: List<IceServerDto> = emptyList()
    @Volatile private var forceRelayOnly: Boolean = false

    init {
        rtcHandler.post {
            try {
                // Process-wide native initialization, guarded so it runs once even across several
                // clients.
                ensureWebRtcInitialized(appContext)
                // One EGL context is shared by the encoder and decoder factories, the camera
                // texture helper and every renderer initialized in bindRenderer.
                eglBase = EglBase.create()
                // Аудио-модуль без аппаратного AEC/NS.
                audioDeviceModule = JavaAudioDeviceModule.builder(appContext)
                    .setUseHardwareAcousticEchoCanceler(false)
                    .setUseHardwareNoiseSuppressor(false)
                    .createAudioDeviceModule()
                // The two false arguments of DefaultVideoEncoderFactory turn off the Intel VP8
                // encoder and H.264 High Profile, leaving the default hardware and software
                // codecs.
                factory = PeerConnectionFactory.builder()
                    .setAudioDeviceModule(audioDeviceModule)
                    .setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBase.eglBaseContext, false, false))
                    .setVideoDecoderFactory(DefaultVideoDecoderFactory(eglBase.eglBaseContext))
                    .createPeerConnectionFactory()
                Log.i(TAG, "WebRTC engine ready")
            } catch (t: Throwable) {
                Log.e(TAG, "WebRTC engine init failed", t)
                // On failure factory stays uninitialized. A later prepare then throws when it
                // reaches factory, and its catch reports the error and returns false.
                errorOnMain(t.message ?: "ошибка инициализации")
            }
        }
    }

    private lateinit var audioDeviceModule: JavaAudioDeviceModule

    /**
     * Only stores a copy for the next buildRtcConfiguration call; unlike setIceConfig it neither
     * changes the relay flag nor touches a live connection.
     */
    fun setIceServers(servers: List<IceServerDto>) {
        configuredIceServers = servers.toList()
    }

    /**
     * Stores servers and relay policy, then reapplies them to a live connection if there is one.
     * The log counts URLs, not servers: two servers with 2 and 1 URLs log servers=3.
     */
    fun setIceConfig(servers: List<IceServerDto>, forceRelay: Boolean) {
        configuredIceServers = servers.toList()
        forceRelayOnly = forceRelay
        Log.i(TAG, "ICE config: servers=${servers.sumOf { it.urls.size }} forceRelay=$forceRelay")
        rtcHandler.post {
            val pc = peerConnection ?: return@post
            try {
                // Replaces the ICE servers and transport policy of the running connection; a
                // rejection is only logged and the old configuration stays.
                pc.setConfiguration(buildRtcConfiguration())
            } catch (t: Throwable) {
                Log.w(TAG, "setConfiguration failed", t)
            }
        }
    }

    /**
     * Installs the per-call keys into the current cryptor, waiting up to 5 s for the RTC thread.
     * It returns false when there is no cryptor, install throws, or the wait times out; after a
     * timeout the block can still run later.
     */
    fun installCallKeys(keys: Map<String, ByteArray>): Boolean {
        return runRtcSync(5_000) {
            try {
                checkNotNull(callCryptor).install(keys)
                true
            } catch (t: Throwable) {
                // The caller's key arrays are zeroed in place on failure, so rejected keys do not
                // stay in memory; on success they are handed to install untouched.
                keys.values.forEach { it.fill(0) }
                false
            }
        } ?: false
    }

    /**
     * Starts a new call and blocks the calling thread for up to 18 s while the RTC thread builds
     * it. It returns true only once a peer connection exists with its audio sender registered in
     * the cryptor; a broken camera does not fail the call.
     */
    fun prepare(kind: String, localId: Long = 0L, peerId: Long = 0L): Boolean {
        currentKind = if (kind == "video") "video" else "audio"
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            errorOnMain("Нет разрешения на микрофон")
            return false
        }
        if (currentKind == "video" && ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errorOnMain("Нет разрешения на камеру")
            return false
        }
        // Bumped before any work so tasks and callbacks of the previous call stop. The value also
        // names the tracks: the third prepare creates tracks with id "3".
        val newGeneration = generation.incrementAndGet()
        return runRtcSync(18_000) {
            try {
                // The previous call is retired first, so only one call's live objects exist at a
                // time; its native disposal follows three seconds later.
                retireCurrentCallLocked()
                // Both ids must be positive. The default 0 throws here, and the outer catch
                // retires, reports and returns false.
                check(localId > 0L && peerId > 0L)
                callCryptor = NativeCallCryptor(
                    factory,
                    localId,
                    peerId,
                    PrepareErrorHandler(this)
                )
                requestAudioFocusLocked()
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                // Video calls start on the loudspeaker and audio calls on the earpiece; setSpeaker
                // can change this later.
                setSpeakerLocked(currentKind == "video")
                audioSource = factory.createAudioSource(MediaConstraints())
                audioTrack = factory.createAudioTrack("$newGeneration", audioSource).apply { setEnabled(true) }
                if (currentKind == "video") {
                    try {
                        val capturer = createCameraCapturer()
                        if (capturer != null) {
                            videoCapturer = capturer
                            videoSource = factory.createVideoSource(false)
                            // The generation in the thread name keeps capture threads of
                            // consecutive calls apart, since the previous helper is disposed only
                            // later.
                            val threadName = "LynxCameraCapture-$newGeneration"
                            surfaceTextureHelper = SurfaceTextureHelper.create(threadName, eglBase.eglBaseContext)
                            val cameraStartedAt = System.currentTimeMillis()
                            lastCameraFrameAt = 0L
                            // Frames are handed to the video source's observer through
                            // CapturerObserverWrapper, which also receives this client.
                            capturer.initialize(surfaceTextureHelper, appContext, CapturerObserverWrapper(videoSource!!.capturerObserver, this))
                            // Throws when every capture profile fails, which lands in the catch
                            // below and continues the call without local video.
                            startCameraCapture(capturer)
                            videoTrack = factory.createVideoTrack("$newGeneration", videoSource).apply { setEnabled(true) }
                            // A preview bound before the track existed is attached here;
                            // bindRenderer alone would have found no track.
                            localRenderer?.let { renderer -> videoTrack?.addSink(renderer) }

                            // Если кадры с камеры так и не пришли, один раз перезапускаем
                            // захват в профиле 640x360@30.
                            rtcHandler.postDelayed({
                                // Runs 2.8 s after start and restarts capture once, only if the
                                // same call and capturer are still current and no frame arrived
                                // since cameraStartedAt.
                                if (
                                    generation.get() == newGeneration &&
                                    videoCapturer === capturer &&
                                    lastCameraFrameAt < cameraStartedAt
                                ) {
                                    Log.w(TAG, "camera watchdog: no frames, restarting 320x240@15")
                                    runCatching { capturer.stopCapture() }
                                    runCatching { capturer.startCapture(640, 360, 30) }
                                        .onFailure { Log.w(TAG, "camera watchdog restart failed", it) }
                                }
                            }, 2_800)
                        } else {
                            Log.w(TAG, "No local camera capturer; continuing receive-video/audio call")
                        }
                    } catch (t: Throwable) {
                        // Camera failure is non-fatal: any partly built capturer, helper and
                        // source are stopped, disposed and cleared, so the rest of prepare sees no
                        // local video.
                        Log.w(TAG, "Local camera setup failed; continuing call without local video", t)
                        runCatching { videoCapturer?.stopCapture() }
                        runCatching { videoCapturer?.dispose() }
                        runCatching { surfaceTextureHelper?.dispose() }
                        runCatching { videoSource?.dispose() }
                        videoCapturer = null
                        surfaceTextureHelper = null
                        videoSource = null
                        videoTrack = null
                        errorOnMain("Камера временно недоступна — звонок продолжается со звуком")
                    }
                }
                val configuration = buildRtcConfiguration()
                // The observer is bound to this generation, so its callbacks stop as soon as
                // another prepare or closeCall runs.
                val pc = factory.createPeerConnection(configuration, observer(newGeneration))
                    ?: run { errorOnMain(""); retireCurrentCallLocked(); return@runRtcSync false }
                peerConnection = pc
                // The stats loop starts now; its first sample is taken five seconds later.
                startQualityMonitorLocked(pc, newGeneration)
                // The audio sender must be registered with the cryptor. checkNotNull throws if
                // there is none, and that fails the whole prepare.
                audioTrack?.let {
                    val cryptor = checkNotNull(callCryptor)
                    val sender = pc.addTrack(it, listOf("lynx_stream"))
                    cryptor.sender(sender)
                }
                // Видеозвонок без локальной камеры всё равно принимает видео собеседника.
                if (currentKind == "video" && videoTrack == null) {
                    try {
                        // With no local camera a separate video transceiver is added, so the offer
                        // still carries a video section and remote video can arrive.
                        pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)
                    } catch (t: Throwable) {
                        Log.w(TAG, "video receive transceiver failed", t)
                    }
                }
                videoTrack?.let { localVideo ->
                    val sender = pc.addTrack(localVideo, listOf("lynx_stream"))
                    val cryptor = checkNotNull(callCryptor)
                    cryptor.sender(sender)
                    try {
                        // The transceiver is located by sender identity so only the local video
                        // one is set to send and receive.
                        pc.transceivers.firstOrNull { it.sender == sender }
                            ?.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV)
                    } catch (t: Throwable) {
                        Log.w(TAG, "video transceiver direction failed", t)
                    }
                    try {
                        // Initial sender limits are 2.2 Mbps max and 350 kbps min.
                        // setVideoQuality's "high" preset uses the same max but a 550 kbps min.
                        val parameters = sender.parameters
                        parameters.encodings.forEach { encoding ->
                            // Целимся в 720p30.
                            encoding.maxBitrateBps = 2_200_000
                            encoding.minBitrateBps = 350_000
                            encoding.maxFramerate = 30
                            encoding.scaleResolutionDownBy = 1.0
                        }
                        sender.setParameters(parameters)
                    } catch (t: Throwable) {
                        Log.w(TAG, "video sender tuning failed", t)
                    }
                }
                Log.i(TAG, "WebRTC prepared generation=$newGeneration kind=$currentKind relayOnly=$forceRelayOnly")
                true
            } catch (t: Throwable) {
                Log.e(TAG, "prepare failed", t)
                retireCurrentCallLocked()
                errorOnMain(t.message ?: "не удалось запустить звонок")
                false
            }
        } ?: false
    }


    /**
     * Set when a capturer is chosen; bindRenderer reads it to decide whether the local preview is
     * mirrored.
     */
    @Volatile internal var currentCameraIsFront: Boolean = true
    /**
     * Tries cameras front-facing first and returns the first capturer that is created, recording
     * its facing. The stable sort keeps order within each group: names ["0" back, "1" front, "2"
     * back] are tried as 1, 0, 2.
     */
    private fun createCameraCapturerFrom(enumerator: CameraEnumerator): VideoCapturer? {
        val names = enumerator.deviceNames.toList().sortedWith(
            compareByDescending<String> { enumerator.isFrontFacing(it) }
        )
        names.forEach { device ->
            try {
                val capturer = enumerator.createCapturer(device, null)
                if (capturer != null) {
                    currentCameraIsFront = enumerator.isFrontFacing(device)
                    Log.i(TAG, "camera selected: $device front=$currentCameraIsFront (${enumerator.javaClass.simpleName})")
                    return capturer
                }
            } catch (t: Throwable) {
                Log.w(TAG, "camera $device failed", t)
            }
        }
        return null
    }

    /**
     * Uses Camera2 when the device supports it and falls back to Camera1 with texture capture if
     * Camera2 yields no capturer or enumeration throws; returns null if both fail.
     */
    private fun createCameraCapturer(): VideoCapturer? {
        return try {
            val camera2 = if (Camera2Enumerator.isSupported(appContext)) {
                createCameraCapturerFrom(Camera2Enumerator(appContext))
            } else null
            camera2 ?: createCameraCapturerFrom(Camera1Enumerator(true))
        } catch (t: Throwable) {
            Log.e(TAG, "camera enumerator failed", t)
            try {
                createCameraCapturerFrom(Camera1Enumerator(true))
            } catch (_: Throwable) {
                null
            }
        }
    }

    /**
     * Tries 1280x720, 960x540, 720x405 and 640x360, all at 30 fps, stopping at the first
     * startCapture that does not throw. If every profile throws, it throws with the last error as
     * cause.
     */
    private fun startCameraCapture(capturer: VideoCapturer) {
        // Пробуем профили захвата от большего к меньшему.
        var lastError: Throwable? = null
        listOf(
            Triple(1280, 720, 30),
            Triple(960, 540, 30),
            Triple(720, 405, 30),
            Triple(640, 360, 30)
        ).forEach { (width, height, fps) ->
            try {
                capturer.startCapture(width, height, fps)
                Log.i(TAG, "camera capture started ${width}${height}@$fps")
                return
            } catch (t: Throwable) {
                lastError = t
                Log.w(TAG, "camera profile ${width}${height}@$fps failed", t)
            }
        }
        throw IllegalStateException("Не удалось запустить камеру", lastError)
    }

    /**
     * Posted to the RTC thread. The generation is captured here so OfferObserver can discard the
     * result if the call changes before the SDP comes back; with no connection an error is
     * reported instead.
     */
    fun createOffer(onReady: (String) -> Unit) {
        rtcHandler.post {
            val pc = peerConnection ?: run { errorOnMain(""); return@post }
            val gen = generation.get()
            try {
                pc.createOffer(OfferObserver(this, pc, gen, onReady), offerAnswerConstraints())
            } catch (t: Throwable) {
                Log.e(TAG, "createOffer failed", t)
                errorOnMain("Offer: ${t.message ?: ""}")
            }
        }
    }

    /**
     * Same as createOffer but with the mandatory IceRestart constraint, which asks for new ICE
     * credentials so the peers gather and pair candidates again.
     */
    fun createIceRestartOffer(onReady: (String) -> Unit) {
        rtcHandler.post {
            val pc = peerConnection ?: run { errorOnMain(""); return@post }
            val gen = generation.get()
            val constraints = offerAnswerConstraints().apply {
                mandatory.add(MediaConstraints.KeyValuePair("IceRestart", "true"))
            }
            try {
                pc.createOffer(IceRestartOfferObserver(this, pc, gen, onReady), constraints)
            } catch (t: Throwable) {
                Log.e(TAG, "ICE restart failed", t)
                errorOnMain("Переподключение звонка: ${t.message ?: ""}")
            }
        }
    }

    /**
     * Applies the remote offer; the answer is produced inside AcceptOfferRemoteOfferObserver,
     * which receives onReady and the captured generation.
     */
    fun acceptOffer(offerSdp: String, onReady: (String) -> Unit) {
        rtcHandler.post {
            val pc = peerConnection ?: run { errorOnMain(""); return@post }
            val gen = generation.get()
            try {
                pc.setRemoteDescription(
                    AcceptOfferRemoteOfferObserver(this, pc, gen, onReady),
                    SessionDescription(SessionDescription.Type.OFFER, offerSdp)
                )
            } catch (t: Throwable) {
                Log.e(TAG, "acceptOffer failed", t)
                errorOnMain("Remote offer: ${t.message ?: ""}")
            }
        }
    }

    /**
     * Applies the remote answer to the current connection; ApplyAnswerRemoteObserver gets the
     * captured generation to ignore stale completions.
     */
    fun applyAnswer(answerSdp: String) {
        rtcHandler.post {
            val pc = peerConnection ?: run { errorOnMain(""); return@post }
            val gen = generation.get()
            try {
                pc.setRemoteDescription(
                    ApplyAnswerRemoteObserver(this, pc, gen),
                    SessionDescription(SessionDescription.Type.ANSWER, answerSdp)
                )
            } catch (t: Throwable) {
                Log.e(TAG, "applyAnswer failed", t)
                errorOnMain("Remote answer: ${t.message ?: ""}")
            }
        }
    }

    /**
     * Blank candidates are dropped before posting. A null sdpMid becomes "0" and a null index
     * becomes 0. Candidates are dropped when no call exists and queued until the remote
     * description is ready.
     */
    fun addRemoteIce(candidate: String, sdpMid: String?, lineIndex: Int?) {
        if (candidate.isBlank()) return
        rtcHandler.post {
            val ice = IceCandidate(sdpMid ?: "0", lineIndex ?: 0, candidate)
            val pc = peerConnection ?: return@post
            if (!remoteDescriptionReady) pendingRemoteIce += ice
            else try { pc.addIceCandidate(ice) } catch (t: Throwable) { Log.w(TAG, "ICE add failed", t) }
        }
    }

    /**
     * Muting only disables the track, so the sender and negotiation stay unchanged and unmuting
     * takes effect at once.
     */
    fun setMuted(muted: Boolean) {
        rtcHandler.post { try { audioTrack?.setEnabled(!muted) } catch (_: Throwable) {} }
    }

    /**
     * Disables the local video track without stopping the camera, so frames keep being captured
     * but are not sent.
     */
    fun setCameraEnabled(enabled: Boolean) {
        rtcHandler.post { try { videoTrack?.setEnabled(enabled) } catch (_: Throwable) {} }
    }

    /**
     * Only camera capturers can switch; the outcome is delivered to CameraSwitchListener, which
     * receives this client.
     */
    fun switchCamera() {
        rtcHandler.post {
            val current = videoCapturer as? CameraVideoCapturer ?: return@post
            try { current.switchCamera(CameraSwitchListener(this)) } catch (t: Throwable) { Log.w(TAG, "switchCamera failed", t) }
        }
    }

    fun setSpeaker(enabled: Boolean) {
        rtcHandler.post { setSpeakerLocked(enabled) }
    }

    /**
     * On Android 12+ selects the built-in speaker or earpiece as the communication device, falling
     * back to setSpeakerphoneOn when that device is absent or selection is refused. Older versions
     * use setSpeakerphoneOn. Any exception retries the legacy route and skips the volume step.
     */
    private fun setSpeakerLocked(enabled: Boolean) {
        try {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val targetType = if (enabled) {
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
                } else {
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE
                }
                val target = audioManager.availableCommunicationDevices
                    .firstOrNull { it.type == targetType }
                if (target != null) {
                    val selected = audioManager.setCommunicationDevice(target)
                    Log.i(TAG, "audio route enabled=$enabled device=${target.type} success=$selected")
                    if (!selected) audioManager.setSpeakerphoneOn(enabled)
                } else {
                    Log.w(TAG, "requested communication device missing; using legacy speaker route enabled=$enabled")
                    audioManager.setSpeakerphoneOn(enabled)
                }
            } else {
                @Suppress("DEPRECATION")
                audioManager.setSpeakerphoneOn(enabled)
            }
        } catch (t: Throwable) {
            Log.w(TAG, "speaker route failed", t)
            runCatching {
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                @Suppress("DEPRECATION")
                audioManager.setSpeakerphoneOn(enabled)
            }
            return
        }
        // Если громкость звонка на нуле, поднимаем её до половины максимума.
        runCatching {
            val current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            if (current == 0) {
                val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                // Half of the maximum, but never below 1: max 7 gives 3, max 1 gives 1. Flags 0
                // change the volume without showing UI.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (max / 2).coerceAtLeast(1), 0)
            }
        }
    }

    /**
     * Requests exclusive transient focus for voice communication and keeps the request object, so
     * abandonAudioFocusLocked can release that same request.
     */
    private fun requestAudioFocusLocked() {
        try {
            val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            audioFocusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                .setAudioAttributes(attributes)
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener { }
                .build()
            audioManager.requestAudioFocus(audioFocusRequest!!)
        } catch (t: Throwable) {
            Log.w(TAG, "audio focus failed", t)
        }
    }

    /**
     * Besides releasing focus, clears the communication device on Android 12+ so the route chosen
     * by setSpeakerLocked does not outlive the call.
     */
    private fun abandonAudioFocusLocked() {
        try {
            audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
            audioFocusRequest = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) audioManager.clearCommunicationDevice()
        } catch (_: Throwable) {}
    }

    /**
     * Runs on the main thread. It initializes the view once, sets scaling and mirroring, and
     * replaces any previously bound renderer of the same role. The sink is attached on the RTC
     * thread if the track already exists; otherwise prepare or attachRemoteTrack attach it later
     * through the stored field.
     */
    fun bindRenderer(renderer: VideoTextureViewRenderer, local: Boolean) {
        mainHandler.post {
            try {
                if (initializedRenderers.add(renderer)) {
                    renderer.init(eglBase.eglBaseContext, RendererEventsLogger(local))
                }
                renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
                // Mirror the local preview for the front camera; the remote renderer
                // and the outgoing video are not affected.
                renderer.setMirror(local && currentCameraIsFront)
                renderer.resumeVideo()
                val previous = if (local) localRenderer else remoteRenderer
                // A different earlier renderer of the same role is detached from its track on the
                // RTC thread and paused here, so one track never feeds two views of one role.
                if (previous != null && previous !== renderer) {
                    rtcHandler.post {
                        runCatching { (if (local) videoTrack else remoteVideoTrack)?.removeSink(previous) }
                    }
                    runCatching { previous.pauseVideo() }
                }
                // Stored before the RTC task runs, so an attach path running in between already
                // finds this renderer.
                if (local) localRenderer = renderer else remoteRenderer = renderer
                rtcHandler.post {
                    try {
                        val track = if (local) videoTrack else remoteVideoTrack
                        if (track != null) {
                            track.addSink(renderer)
                            Log.i(TAG, "renderer bound local=$local track=${track.id()}")
                        } else {
                            Log.i(TAG, "renderer waiting for track local=$local")
                        }
                    } catch (t: Throwable) { Log.w(TAG, "add renderer sink failed local=$local", t) }
                }
            } catch (t: Throwable) {
                Log.e(TAG, "renderer init failed local=$local", t)
                errorOnMain("Видео-рендер: ${t.message ?: ""}")
            }
        }
    }

    /**
     * Clears the stored renderer only if it is the one passed in, so unbinding a stale view leaves
     * a newer binding intact. The sink removal and the pause are still posted unconditionally.
     */
    fun unbindRenderer(renderer: VideoTextureViewRenderer, local: Boolean) {
        val current = if (local) localRenderer else remoteRenderer
        if (local && current === renderer) localRenderer = null
        if (!local && current === renderer) remoteRenderer = null
        rtcHandler.post { try { (if (local) videoTrack else remoteVideoTrack)?.removeSink(renderer) } catch (_: Throwable) {} }
        mainHandler.post { runCatching { renderer.pauseVideo() } }
    }

    /**
     * The generation is bumped on the caller's thread at once, so already queued callbacks are
     * dropped before the RTC thread gets to the teardown. Audio mode, speaker and focus are then
     * restored.
     */
    fun closeCall() {
        generation.incrementAndGet()
        rtcHandler.post {
            retireCurrentCallLocked()
            try {
                audioManager.isSpeakerphoneOn = false
                audioManager.mode = AudioManager.MODE_NORMAL
                abandonAudioFocusLocked()
            } catch (_: Throwable) {}
        }
    }

    fun release() {
        closeCall()
        // The thread quits once the retired call's disposal, posted with the same delay just before,
        // has run; the factory and EGL go with it.
        rtcHandler.post {
            // Posting this from inside an RTC task orders it after closeCall's retire task. Once
            // the thread quits, later posts to rtcHandler are not run, so the client cannot be
            // used again.
            rtcHandler.postDelayed({
                runCatching { factory.dispose() }
                runCatching { eglBase.release() }
                try { rtcThread.quitSafely() } catch (_: Throwable) {}
            }, RETIRED_DISPOSE_DELAY_MS)
        }
    }

    /**
     * Takes a snapshot of the call, nulls every live field and resets ICE and quality state. It
     * detaches renderers, disables tracks, stops capture and closes the connection immediately,
     * leaving native disposal for later. With no active call every step sees null and does
     * nothing.
     */
    private fun retireCurrentCallLocked() {
        remoteDescriptionReady = false
        pendingRemoteIce.clear()
        val r = CallResources(
            peerConnection, audioSource, audioTrack, videoSource, videoTrack,
            remoteVideoTrack, videoCapturer, surfaceTextureHelper, callCryptor
        )
        callCryptor = null
        trafficTotals.clear(); qualityMonitorGeneration = -1; lastQualityLevel = "unknown"
        peerConnection = null
        audioSource = null; audioTrack = null
        videoSource = null; videoTrack = null; remoteVideoTrack = null
        videoCapturer = null; surfaceTextureHelper = null

        runCatching { localRenderer?.let { r.videoTrack?.removeSink(it) } }
        runCatching { remoteRenderer?.let { r.remoteVideoTrack?.removeSink(it) } }
        runCatching { r.audioTrack?.setEnabled(false) }
        runCatching { r.videoTrack?.setEnabled(false) }
        // stopCapture can block and be interrupted; the interrupt flag is restored instead of
        // being lost inside runCatching.
        runCatching { r.videoCapturer?.stopCapture() }
            .onFailure { if (it is InterruptedException) Thread.currentThread().interrupt() }
        // Сначала закрываем PeerConnection, но даём короткую паузу native-коллбэкам.
        runCatching { r.peerConnection?.close() }
        // Disposal waits three seconds so native callbacks already in flight after close() do not
        // reach freed objects.
        rtcHandler.postDelayed({ disposeRetired(r) }, RETIRED_DISPOSE_DELAY_MS)
    }

    /**
     * Frees the snapshot: the cryptor first, then the connection, the capture objects, and finally
     * the tracks before their sources. Each step is isolated so one failure does not skip the
     * rest.
     */
    private fun disposeRetired(r: CallResources) {
        runCatching { r.cryptor?.dispose() }
        runCatching { r.peerConnection?.dispose() }.onFailure { Log.w(TAG, "peer dispose failed", it) }
        runCatching { r.videoCapturer?.dispose() }
        runCatching { r.surfaceTextureHelper?.dispose() }
        runCatching { r.videoTrack?.dispose() }
        runCatching { r.videoSource?.dispose() }
        runCatching { r.audioTrack?.dispose() }
        runCatching { r.audioSource?.dispose() }
        // PeerConnectionFactory здесь не освобождается.
    }

    /**
     * Copies and clears the queue before adding, so the queue is emptied even if adding fails;
     * each candidate's failure is logged separately.
     */
    internal fun flushRemoteIceLocked(pc: PeerConnection) {
        pendingRemoteIce.toList().also { pendingRemoteIce.clear() }.forEach {
            try { pc.addIceCandidate(it) } catch (t: Throwable) { Log.w(TAG, "pending ICE failed", t) }
        }
    }

    /**
     * Callbacks arrive on a WebRTC internal thread. Each one checks the generation before doing
     * work and, when posting to the main thread, checks it again there, since a call may be closed
     * between the two moments.
     */
    private fun observer(gen: Int): PeerConnection.Observer = object : PeerConnection.Observer {
        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            if (generation.get() != gen) return
            Log.i(TAG, "ICE state=$newState generation=$gen")
            mainHandler.post { if (generation.get() == gen) listener.onConnectionState(newState) }
        }
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            if (generation.get() != gen) return
            Log.i(TAG, "Peer state=$newState generation=$gen")
            mainHandler.post { if (generation.get() == gen) listener.onPeerConnectionState(newState) }
        }
        override fun onIceCandidate(candidate: IceCandidate) {
            if (generation.get() != gen) return
            mainHandler.post { if (generation.get() == gen) listener.onLocalIce(candidate) }
        }
        override fun onAddStream(stream: MediaStream) {
            if (generation.get() != gen) return
            // Only the first video track of the stream is attached; audio needs no attaching.
            stream.videoTracks.firstOrNull()?.let { attachRemoteTrack(gen, it) }
        }
        override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
            if (generation.get() != gen) return
            // The receiver is registered with the cryptor before its track is shown. If that fails
            // the track is disabled and not attached. onAddTrack and onTrack can both report the
            // same receiver, and attachRemoteTrack ignores the second report by track id.
            try { checkNotNull(callCryptor).receiver(receiver) } catch (t: Throwable) {
                receiver.track()?.setEnabled(false)
                errorOnMain("Не удалось включить сквозное шифрование")
                return
            }
            attachRemoteTrack(gen, receiver.track())
        }
        override fun onTrack(transceiver: RtpTransceiver) {
            if (generation.get() != gen) return
            try { checkNotNull(callCryptor).receiver(transceiver.receiver) } catch (t: Throwable) {
                transceiver.receiver.track()?.setEnabled(false)
                errorOnMain("Не удалось включить сквозное шифрование")
                return
            }
            attachRemoteTrack(gen, transceiver.receiver.track())
        }
        override fun onRenegotiationNeeded() = Unit
        override fun onSignalingChange(newState: PeerConnection.SignalingState?) = Unit
        override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) = Unit
        override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) = Unit
        override fun onRemoveStream(stream: MediaStream?) = Unit
        override fun onDataChannel(dataChannel: DataChannel?) = Unit
    }

    /**
     * Ignores non-video tracks, stale generations and a repeat of the current track id; otherwise
     * moves the remote renderer from the old track to the new one on the RTC thread.
     */
    private fun attachRemoteTrack(gen: Int, track: MediaStreamTrack?) {
        if (track !is VideoTrack) return
        rtcHandler.post {
            if (generation.get() != gen) return@post
            val old = remoteVideoTrack
            if (old?.id() == track.id()) {
                Log.d(TAG, "duplicate remote video callback ignored id=${track.id()}")
                return@post
            }
            if (old != null) runCatching { remoteRenderer?.let { old.removeSink(it) } }
            remoteVideoTrack = track
            runCatching { track.setEnabled(true) }
            runCatching {
                remoteRenderer?.let {
                    track.addSink(it)
                    Log.i(TAG, "remote renderer attached track=${track.id()}")
                }
            }.onFailure { Log.w(TAG, "remote renderer attach failed", it) }
            Log.i(TAG, "remote video track attached id=${track.id()}")
        }
    }

    /**
     * A self-rescheduling loop tied to one connection and generation. Each tick waits 5 s, reads
     * stats, records traffic, grades quality and schedules the next tick. packetCounters is
     * private to this loop, so a new call starts fresh.
     */
    private fun startQualityMonitorLocked(pc: PeerConnection, gen: Int) {
        qualityMonitorGeneration = gen
        val packetCounters = mutableMapOf<String, Pair<Double, Double>>()
        fun schedule() {
            rtcHandler.postDelayed({
                // Stops when the call was closed or replaced, or when qualityMonitorGeneration was
                // reset by retireCurrentCallLocked.
                if (!isActive(pc, gen) || qualityMonitorGeneration != gen) return@postDelayed
                try {
                    pc.getStats { report ->
                        if (!isActive(pc, gen)) return@getStats
                        var observedLoss = false
                        var lossRatio = 0.0
                        var rtt = 0.0
                        var jitter = 0.0
                        report.statsMap.values.forEach { item ->
                            val m = item.members
                            if (item.type == "transport") {
                                val sent = statNumber(m, "bytesSent").toLong()
                                val received = statNumber(m, "bytesReceived").toLong()
                                // Records only the growth since the last tick: 10_000 then 14_500
                                // bytes sent records 4_500. The first tick records the full total,
                                // and a counter that shrank records 0.
                                val old = trafficTotals.put(item.id, sent to received) ?: (0L to 0L)
                                DataStorage.record(
                                    MediaKind.CALL,
                                    (sent - old.first).coerceAtLeast(0L),
                                    (received - old.second).coerceAtLeast(0L)
                                )
                            }
                            when (item.type) {
                                "inbound-rtp" -> {
                                    // Only inbound audio or video entries count; either the kind
                                    // or the mediaType member identifies them.
                                    if (m["kind"]?.toString() !in setOf("audio", "video") &&
                                        m["mediaType"]?.toString() !in setOf("audio", "video")
                                    ) return@forEach
                                    jitter = maxOf(jitter, statNumber(m, "jitter"))
                                    val lost = statNumber(m, "packetsLost")
                                    val received = statNumber(m, "packetsReceived")
                                    val previous = packetCounters.put(item.id, lost to received)
                                    // The first sample only seeds the counters, and a drop in
                                    // received packets is skipped. Example: lost 2 of 98 received,
                                    // then 5 of 195, gives deltaLost 3 and deltaReceived 97, so
                                    // the ratio is 3 / 100 = 0.03.
                                    if (previous != null && received >= previous.second) {
                                        val deltaLost = (lost - previous.first).coerceAtLeast(0.0)
                                        val deltaReceived = (received - previous.second)
                                        val total = deltaLost + deltaReceived
                                        if (total > 0) {
                                            observedLoss = true
                                            lossRatio = maxOf(lossRatio, deltaLost / total)
                                        }
                                    }
                                }
                                "remote-inbound-rtp" -> if (m["kind"]?.toString() in setOf("audio", "video")) {
                                    rtt = maxOf(rtt, statNumber(m, "roundTripTime"))
                                    // fractionLost is used directly as a ratio, but it alone does
                                    // not set observedLoss, so without other samples the level
                                    // stays "unknown".
                                    lossRatio = maxOf(lossRatio, statNumber(m, "fractionLost"))
                                }
                                "candidate-pair" -> {
                                    // Only the nominated, succeeded pair counts. Its round-trip
                                    // time marks the sample as observed even when no packet loss
                                    // data exists yet.
                                    val active = m["state"]?.toString().orEmpty() == "succeeded" &&
                                        m["nominated"] == true
                                    if (active && m.containsKey("currentRoundTripTime")) {
                                        observedLoss = true
                                        rtt = maxOf(rtt, statNumber(m, "currentRoundTripTime"))
                                    }
                                }
                            }
                        }
                        // Loss and jitter are ratios and seconds, RTT is seconds. Example: loss
                        // 0.03, RTT 0.2 s and jitter 0.01 s give "medium"; RTT 0.9 s alone gives
                        // "poor".
                        val level = when {
                            !observedLoss -> "unknown"
                            lossRatio >= 0.080 || rtt >= 0.800 || jitter >= 0.080 -> "poor"
                            lossRatio >= 0.025 || rtt >= 0.350 || jitter >= 0.035 -> "medium"
                            else -> "good"
                        }
                        // On a change the listener is told and video calls are retuned: "poor"
                        // maps to setVideoQuality's lowest preset, "medium" to medium, and "good"
                        // or "unknown" to high.
                        if (level != lastQualityLevel) {
                            lastQualityLevel = level
                            listener.onNetworkQuality(level)
                            if (currentKind == "video") {
                                setVideoQuality(when (level) { "poor" -> ""; "medium" -> "medium"; else -> "high" })
                            }
                            Log.i(TAG, "network quality=$level$rtt loss=$lossRatio jitter=$jitter")
                        }
                        // The next tick is scheduled only after this report is handled, so at most
                        // one stats request is in flight per loop.
                        schedule()
                    }
                } catch (t: Throwable) {
                    Log.w(TAG, "getStats quality monitor failed", t)
                    // A thrown getStats is logged and retried on the next tick instead of ending
                    // the loop.
                    schedule()
                }
            }, 5_000)
        }
        schedule()
    }

    /**
     * Missing or non-numeric members read as 0.0, so absent stats never raise a level.
     */
    private fun statNumber(map: Map<String, Any?>, key: String): Double =
        (map[key] as? Number)?.toDouble() ?: 0.0

    /**
     * Does nothing for audio calls. The level selects capture size and bitrate, and any
     * unrecognized level uses the 1280x720, 2.2 Mbps preset. Example "medium": output adapted to
     * 720x405 at 30 fps, senders capped at 1.3 Mbps with a 350 kbps floor.
     */
    fun setVideoQuality(level: String) {
        rtcHandler.post {
            if (currentKind != "video") return@post
            val (width, height, bitrate) = when (level) {
                "" -> Triple(640, 360, 750_000)
                "medium" -> Triple(720, 405, 1_300_000)
                else -> Triple(1280, 720, 2_200_000)
            }
            runCatching { videoSource?.adaptOutputFormat(width, height, 30) }
                .onFailure { Log.w(TAG, "adaptOutputFormat ${width}$height@30 failed", it) }
            try {
                // Only senders currently carrying a video track are retuned; each encoding gets
                // the same limits.
                peerConnection?.senders?.filter { it.track()?.kind() == "video" }?.forEach { sender ->
                    val parameters = sender.parameters
                    parameters.encodings.forEach { encoding ->
                        encoding.maxBitrateBps = bitrate
                        encoding.minBitrateBps = when (level) { "" -> 180_000; "medium" -> 350_000; else -> 550_000 }
                        encoding.maxFramerate = 30
                        encoding.scaleResolutionDownBy = 1.0
                    }
                    sender.setParameters(parameters)
                }
                Log.i(TAG, "video quality=$level ${width}${height}@30 bitrate=$bitrate")
            } catch (t: Throwable) { Log.w(TAG, "video sender quality update failed", t) }
        }
    }

    /**
     * Uses two default public STUN servers when none are configured. Each URL becomes its own
     * IceServer carrying its server's username and credential. With forceRelay only turn:/turns:
     * URLs are kept: [stun:a, turn:b] yields just turn:b. If no relay URL exists all are kept, yet
     * relay-only transport still applies.
     */
    private fun buildRtcConfiguration(): PeerConnection.RTCConfiguration {
        val source = configuredIceServers.ifEmpty {
            listOf(
                IceServerDto(listOf("stun:stun.l.google.com:19302")),
                IceServerDto(listOf("stun:stun1.l.google.com:19302"))
            )
        }
        val urls = source.flatMap { server -> server.urls.map { it.trim() }.filter(String::isNotBlank).map { server to it } }
        val relayUrls = urls.filter { (_, url) -> url.startsWith("turn:", true) || url.startsWith("turns:", true) }
        // Only used in the log line, to show whether a TLS or TCP relay was available under forced
        // relay.
        val reliableRelayUrls = urls.filter { (_, url) -> url.startsWith("turns:", true) || url.contains("transport=tcp", true) }
        val effective = if (forceRelayOnly && relayUrls.isNotEmpty()) relayUrls else urls
        val servers = effective.map { (server, url) ->
            PeerConnection.IceServer.builder(url).apply {
                if (!server.username.isNullOrBlank()) setUsername(server.username)
                if (!server.credential.isNullOrBlank()) setPassword(server.credential)
            }.createIceServer()
        }
        Log.i(TAG, "RTC config relayOnly=$forceRelayOnly candidates=${effective.size} reliableRelay=${forceRelayOnly && reliableRelayUrls.isNotEmpty()}")
        return PeerConnection.RTCConfiguration(servers).apply {
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            // Continual gathering keeps producing candidates after network changes, and a pool of
            // two pre-gathers candidates before the offer.
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
            rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
            iceCandidatePoolSize = 2
            if (forceRelayOnly) iceTransportsType = PeerConnection.IceTransportsType.RELAY
        }
    }

    /**
     * Audio is always requested from the peer; video only for video calls.
     */
    internal fun offerAnswerConstraints() = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", if (currentKind == "video") "true" else "false"))
    }

    /**
     * True only while the connection is both the current object and of the current generation, so
     * a replaced call fails the check even if the generation happened to match.
     */
    internal fun isActive(pc: PeerConnection, gen: Int) = generation.get() == gen && peerConnection === pc

    /**
     * Every error report goes through the main thread, whatever thread raised it.
     */
    internal fun errorOnMain(message: String) = mainHandler.post { listener.onError(message) }

    /**
     * Runs inline when already on the RTC thread so waiting cannot deadlock. Otherwise it posts
     * the block and waits for the latch, returning null on timeout or exception. After a timeout
     * the posted block may still run later.
     */
    private fun <T> runRtcSync(timeoutMs: Long, block: () -> T): T? {
        if (Looper.myLooper() == rtcThread.looper) {
            return try { block() } catch (t: Throwable) { Log.e(TAG, "RTC operation failed", t); null }
        }
        val latch = CountDownLatch(1)
        var value: T? = null
        var error: Throwable? = null
        rtcHandler.post {
            try { value = block() } catch (t: Throwable) { error = t } finally { latch.countDown() }
        }
        if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
            Log.e(TAG, "RTC operation timed out after $timeoutMs")
            return null
        }
        error?.let { Log.e(TAG, "RTC operation failed", it) }
        return value
    }

    // Правит параметры Opus и приоритет видеокодека в SDP.
    internal fun tuneSdp(sdp: String): String =
        preferVideoCodec(tuneAudioSdp(sdp), "")

    /**
     * Moves the payload types whose rtpmap names the codec at 90 kHz to the front of the first
     * m=video line, keeping relative order. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100" with
     * 98 preferred becomes "... 98 96 100". Early exits return the input unchanged; otherwise
     * lines are rejoined with CRLF.
     */
    private fun preferVideoCodec(sdp: String, codecName: String): String {
        val lines = sdp.replace("\r\n", "\n").split("\n").toMutableList()
        val rtpMap = Regex("^a=rtpmap:(\\d+) $codecName/90000$", RegexOption.IGNORE_CASE)
        val preferredIds = lines.mapNotNull { rtpMap.find(it.trim())?.groupValues?.getOrNull(1) }
        if (preferredIds.isEmpty()) return sdp

        val videoIndex = lines.indexOfFirst { it.startsWith("m=video ") }
        if (videoIndex < 0) return sdp
        val parts = lines[videoIndex].split(' ').toMutableList()
        if (parts.size <= 3) return sdp
        val header = parts.take(3)
        val currentPayloads = parts.drop(3)
        val reordered = preferredIds.filter(currentPayloads::contains) +
            currentPayloads.filterNot(preferredIds::contains)
        lines[videoIndex] = (header + reordered).joinToString(" ")
        return lines.joinToString("\r\n")
    }

    /**
     * Finds the first Opus rtpmap and forces mono, FEC, DTX, a 32 kbps average cap and 10 ms
     * minptime in its fmtp line, inserting one right after the rtpmap if none exists. Without an
     * Opus rtpmap the SDP is returned unchanged.
     */
    private fun tuneAudioSdp(sdp: String): String {
        val lines = sdp.replace("\r\n", "\n").split("\n").toMutableList()
        val opusRegex = Regex("^a=rtpmap:(\\d+) opus/48000(?:/2)?$", RegexOption.IGNORE_CASE)
        val rtpMapIndex = lines.indexOfFirst { opusRegex.matches(it.trim()) }
        if (rtpMapIndex < 0) return sdp
        val payload = opusRegex.find(lines[rtpMapIndex].trim())?.groupValues?.getOrNull(1) ?: return sdp

        val desired = linkedMapOf(
            "minptime" to "10",
            "useinbandfec" to "1",
            "usedtx" to "1",
            "maxaveragebitrate" to "32000",
            "stereo" to "0",
            "sprop-stereo" to "0"
        )
        val fmtpPrefix = "a=fmtp:$payload "
        val fmtpIndex = lines.indexOfFirst { it.startsWith(fmtpPrefix, ignoreCase = true) }
        if (fmtpIndex >= 0) {
            // Drops the "a=fmtp:<pt> " prefix so only the parameter list is split on semicolons.
            val existing = lines[fmtpIndex].substringAfter(' ')
                .split(';')
                .mapNotNull { item ->
                    val trimmed = item.trim()
                    if (trimmed.isEmpty()) null else trimmed.substringBefore('=').lowercase() to trimmed.substringAfter('=', "")
                }
                .toMap()
                .toMutableMap()
            // Existing parameters keep their place and values are overwritten; new ones are
            // appended. Example: "minptime=20;foo=1" becomes
            // "minptime=10;foo=1;useinbandfec=1;usedtx=1;maxaveragebitrate=32000;stereo=0;sprop-stereo=0".
            desired.forEach { (key, value) -> existing[key] = value }
            lines[fmtpIndex] = fmtpPrefix + existing.entries.joinToString(";") { "${it.key}=${it.value}" }
        } else {
            lines.add(rtpMapIndex + 1, fmtpPrefix + desired.entries.joinToString(";") { "${it.key}=${it.value}" })
        }
        return lines.joinToString("\r\n")
    }

    companion object {
        private const val TAG = ""
        /** How long a retired call's native objects wait before disposal; release() quits the thread after it. */
        private const val RETIRED_DISPOSE_DELAY_MS = 3_000L
        /**
         * Process-wide flag shared by all clients, checked once without the lock and again inside
         * it, so initialize runs only once.
         */
        @Volatile private var initialized = false

        private fun ensureWebRtcInitialized(context: Context) {
            if (initialized) return
            synchronized(this) {
                if (initialized) return
                PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context.applicationContext)
                        .setEnableInternalTracer(false)
                        .createInitializationOptions()
                )
                initialized = true
            }
        }
    }
}
