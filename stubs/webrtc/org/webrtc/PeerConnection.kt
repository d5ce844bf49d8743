// Stand-in for org.webrtc.PeerConnection (io.getstream:stream-webrtc-android), whose engine is an Android
// native library. It writes and reads offer and answer SDP for its transceivers, reports one local ICE
// candidate per ICE credentials, and reports CONNECTED once both descriptions are set and a remote
// candidate for the remote credentials arrived. Callbacks come on the factory's signaling thread.
package org.webrtc

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import org.webrtc.MediaStreamTrack.MediaType
import org.webrtc.RtpTransceiver.RtpTransceiverDirection

class PeerConnection internal constructor(
    @Volatile private var configuration: RTCConfiguration,
    private val observer: Observer,
    private val signaling: Executor
) {
    enum class IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    enum class PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }
    enum class SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }
    enum class SdpSemantics { UNIFIED_PLAN }
    enum class ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }
    enum class BundlePolicy { BALANCED, MAXBUNDLE }
    enum class RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    enum class IceTransportsType { ALL, RELAY }

    class IceServer internal constructor(val urls: List<String>, val username: String, val password: String) {
        class Builder internal constructor(private val urls: List<String>) {
            private var username = ""
            private var password = ""

            fun setUsername(username: String) = apply { this.username = username }
            fun setPassword(password: String) = apply { this.password = password }
            fun createIceServer() = IceServer(urls, username, password)
        }

        companion object {
            @JvmStatic fun builder(uri: String) = Builder(listOf(uri))
        }
    }

    class RTCConfiguration(val iceServers: List<IceServer>) {
        var sdpSemantics = SdpSemantics.UNIFIED_PLAN
        var continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE
        var bundlePolicy = BundlePolicy.BALANCED
        var rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE
        var iceCandidatePoolSize = 0
        var iceTransportsType = IceTransportsType.ALL
    }

    interface Observer {
        fun onSignalingChange(newState: SignalingState?)
        fun onIceConnectionChange(newState: IceConnectionState)
        fun onConnectionChange(newState: PeerConnectionState)
        fun onIceConnectionReceivingChange(receiving: Boolean)
        fun onIceGatheringChange(newState: IceGatheringState?)
        fun onIceCandidate(candidate: IceCandidate)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?)
        fun onAddStream(stream: MediaStream)
        fun onRemoveStream(stream: MediaStream?)
        fun onDataChannel(dataChannel: DataChannel?)
        fun onRenegotiationNeeded()
        fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>)
        fun onTrack(transceiver: RtpTransceiver)
    }

    private val transceiverList = mutableListOf<RtpTransceiver>()
    private val sessionId = Sdp.token(16).hashCode().toLong() and 0x7fffffff
    private val fingerprint = Sdp.fingerprint()
    private val port = 50_000 + ports.incrementAndGet() % 10_000
    private var version = 1
    private var nextMid = 0
    private var ufrag = Sdp.token(4)
    private var password = Sdp.token(24)
    private var state = SignalingState.STABLE
    private var local: ParsedSdp? = null
    private var remote: ParsedSdp? = null
    private var gatheredUfrag: String? = null
    private var remoteCandidateArrived = false
    private var ice = IceConnectionState.NEW
    private var peer = PeerConnectionState.NEW

    val senders: List<RtpSender> get() = synchronized(this) { transceiverList.map { it.sender } }
    val transceivers: List<RtpTransceiver> get() = synchronized(this) { transceiverList.toList() }

    /**
     * Returns true for any configuration and stores it whole, while the library can refuse a
     * configuration, for example one that changes bundlePolicy or rtcpMuxPolicy, and then returns
     * false; of its settings only iceTransportsType is read here, by gather.
     */
    fun setConfiguration(config: RTCConfiguration): Boolean {
        configuration = config
        return true
    }

    @Synchronized
    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): RtpSender {
        check(state != SignalingState.CLOSED) { "PeerConnection is closed" }
        val type = if (track is VideoTrack) MediaType.MEDIA_TYPE_VIDEO else MediaType.MEDIA_TYPE_AUDIO
        return RtpTransceiver(type, RtpSender(track, streamIds), RtpTransceiverDirection.SEND_RECV)
            .also { transceiverList += it }.sender
    }

    @Synchronized
    fun addTransceiver(mediaType: MediaType): RtpTransceiver {
        check(state != SignalingState.CLOSED) { "PeerConnection is closed" }
        return RtpTransceiver(mediaType, RtpSender(null, emptyList()), RtpTransceiverDirection.SEND_RECV)
            .also { transceiverList += it }
    }

    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) = onSignaling {
        if (state == SignalingState.CLOSED) return@onSignaling observer.onCreateFailure("PeerConnection is closed")
        for ((type, key) in listOf(MediaType.MEDIA_TYPE_AUDIO to "OfferToReceiveAudio", MediaType.MEDIA_TYPE_VIDEO to "OfferToReceiveVideo")) {
            if (constraints.isTrue(key) && transceiverList.none { it.mediaType == type }) {
                transceiverList += RtpTransceiver(type, RtpSender(null, emptyList()), RtpTransceiverDirection.RECV_ONLY)
            }
        }
        if (constraints.isTrue("IceRestart")) {
            ufrag = Sdp.token(4)
            password = Sdp.token(24)
        }
        transceiverList.filter { it.mid == null }.forEach { it.mid = "${nextMid++}" }
        val sections = transceiverList.map { t ->
            Triple(t, t.direction, if (t.mediaType == MediaType.MEDIA_TYPE_AUDIO) Sdp.audioCodecs else Sdp.videoCodecs)
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, write("actpass", sections)))
    }

    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) = onSignaling {
        val offer = remote
        if (state != SignalingState.HAVE_REMOTE_OFFER || offer == null) {
            return@onSignaling observer.onCreateFailure("CreateAnswer called in wrong state: $state")
        }
        val sections = offer.media.map { m ->
            val t = transceiverList.first { it.mid == m.mid }
            val remoteDirection = RtpTransceiverDirection.entries.first { it.sdp == m.direction }
            val sends = t.direction.sends && remoteDirection.receives
            val receives = t.direction.receives && remoteDirection.sends
            val direction = RtpTransceiverDirection.entries.first { it.sends == sends && it.receives == receives }
            val supported = if (m.kind == "audio") Sdp.audioCodecs.values else Sdp.videoCodecs.values
            Triple(t, direction, m.rtpmap.filter { (payload, codec) -> payload in m.payloads && codec in supported })
        }
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, write("active", sections)))
    }

    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) = onSignaling {
        val parsed = Sdp.parse(sdp.description)
            ?: return@onSignaling observer.onSetFailure("Failed to parse SessionDescription")
        val next = when (sdp.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_LOCAL_OFFER.takeIf { state == SignalingState.STABLE || state == it }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf { state == SignalingState.HAVE_REMOTE_OFFER }
        } ?: return@onSignaling observer.onSetFailure("Failed to set local ${sdp.type} sdp: Called in wrong state: $state")
        local = parsed
        state = next
        observer.onSetSuccess()
        gather(parsed)
        connectIfReady()
    }

    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) = onSignaling {
        val parsed = Sdp.parse(sdp.description)
            ?: return@onSignaling observer.onSetFailure("Failed to parse SessionDescription")
        val next = when (sdp.type) {
            SessionDescription.Type.OFFER -> SignalingState.HAVE_REMOTE_OFFER.takeIf { state == SignalingState.STABLE || state == it }
            SessionDescription.Type.ANSWER -> SignalingState.STABLE.takeIf {
                state == SignalingState.HAVE_LOCAL_OFFER && parsed.media.all { m -> transceiverList.any { it.mid == m.mid } }
            }
        } ?: return@onSignaling observer.onSetFailure("Failed to set remote ${sdp.type} sdp: Called in wrong state: $state")
        if (sdp.type == SessionDescription.Type.OFFER) parsed.media.forEach(::associate)
        if (remote?.ufrag != parsed.ufrag) remoteCandidateArrived = false
        remote = parsed
        state = next
        for (m in parsed.media) {
            val t = transceiverList.first { it.mid == m.mid }
            if (t.receiving || m.direction != "sendrecv" && m.direction != "sendonly") continue
            t.receiving = true
            val stream = MediaStream(m.msid?.substringBefore(' ') ?: "-")
            when (val track = t.receiver.track()) {
                is AudioTrack -> stream.audioTracks += track
                is VideoTrack -> stream.videoTracks += track
            }
            this.observer.onAddTrack(t.receiver, arrayOf(stream))
            this.observer.onTrack(t)
        }
        observer.onSetSuccess()
        connectIfReady()
    }

    /** False until a remote description is set, and for a candidate of other ICE credentials or media. */
    @Synchronized
    fun addIceCandidate(candidate: IceCandidate): Boolean {
        val description = remote ?: return false
        val fields = candidate.sdp.removePrefix("a=").split(' ')
        val ufragAt = fields.indexOf("ufrag")
        if (state == SignalingState.CLOSED || fields.size < 8 || !fields[0].startsWith("candidate:")) return false
        if (ufragAt >= 0 && fields.getOrNull(ufragAt + 1) != description.ufrag) return false
        if (description.media.none { it.mid == candidate.sdpMid } && candidate.sdpMLineIndex !in description.media.indices) return false
        remoteCandidateArrived = true
        onSignaling { connectIfReady() }
        return true
    }

    fun getStats(callback: RTCStatsCollectorCallback) = onSignaling {
        // No media flows through the stand-in, so it has nothing to measure.
        callback.onStatsDelivered(RTCStatsReport(emptyMap()))
    }

    /**
     * The library's close finishes before it returns; here it only queues the change on the
     * signaling thread, so the signaling, ICE and connection states keep their old values just
     * after the call.
     */
    fun close() = onSignaling {
        if (state == SignalingState.CLOSED) return@onSignaling
        state = SignalingState.CLOSED
        observer.onSignalingChange(SignalingState.CLOSED)
        setStates(IceConnectionState.CLOSED, PeerConnectionState.CLOSED)
    }

    /**
     * Only closes here, while the library's dispose also disposes the senders, receivers and
     * transceivers and frees the native connection, after which the object must not be used.
     */
    fun dispose() = close()

    private fun onSignaling(block: () -> Unit) = signaling.execute { synchronized(this) { block() } }

    /** A transceiver for each offered section: one added for that kind and not yet negotiated, or a new one. */
    private fun associate(m: MediaSection) {
        if (transceiverList.any { it.mid == m.mid }) return
        val type = if (m.kind == "audio") MediaType.MEDIA_TYPE_AUDIO else MediaType.MEDIA_TYPE_VIDEO
        val t = transceiverList.firstOrNull { it.mid == null && it.mediaType == type }
            ?: RtpTransceiver(type, RtpSender(null, emptyList()), RtpTransceiverDirection.RECV_ONLY).also { transceiverList += it }
        t.mid = m.mid
        m.mid.toIntOrNull()?.let { nextMid = maxOf(nextMid, it + 1) }
    }

    private fun write(setup: String, sections: List<Triple<RtpTransceiver, RtpTransceiverDirection, Map<String, String>>>) = buildString {
        fun line(text: String) = append(text).append("\r\n")
        line("v=0")
        line("o=- $sessionId ${version++} IN IP4 127.0.0.1")
        line("s=-")
        line("t=0 0")
        line("a=group:BUNDLE " + sections.joinToString(" ") { it.first.mid.orEmpty() })
        for ((t, direction, codecs) in sections) {
            line("m=${t.mediaType.kind} ${if (codecs.isEmpty()) 0 else 9} UDP/TLS/RTP/SAVPF ${codecs.keys.joinToString(" ")}".trimEnd())
            line("c=IN IP4 0.0.0.0")
            line("a=ice-ufrag:$ufrag")
            line("a=ice-pwd:$password")
            line("a=fingerprint:sha-256 $fingerprint")
            line("a=setup:$setup")
            line("a=mid:${t.mid}")
            line("a=${direction.sdp}")
            val track = t.sender.track()
            if (track != null && direction.sends) line("a=msid:${t.sender.streamIds.firstOrNull() ?: "-"} ${track.id()}")
            line("a=rtcp-mux")
            codecs.forEach { (payload, codec) -> line("a=rtpmap:$payload $codec") }
        }
    }

    private fun gather(description: ParsedSdp) {
        val credentials = description.ufrag ?: return
        if (credentials == gatheredUfrag) return
        gatheredUfrag = credentials
        val type = if (configuration.iceTransportsType == IceTransportsType.RELAY) "relay" else "host"
        val first = description.media.first()
        observer.onIceCandidate(
            IceCandidate(first.mid, 0, "candidate:1 1 udp 2122260223 127.0.0.1 $port typ $type generation 0 ufrag $credentials")
        )
    }

    private fun connectIfReady() {
        if (local == null || remote == null || state != SignalingState.STABLE || !remoteCandidateArrived) return
        if (ice == IceConnectionState.CONNECTED) return
        setStates(IceConnectionState.CHECKING, PeerConnectionState.CONNECTING)
        setStates(IceConnectionState.CONNECTED, PeerConnectionState.CONNECTED)
    }

    private fun setStates(iceState: IceConnectionState, peerState: PeerConnectionState) {
        if (ice != iceState) observer.onIceConnectionChange(iceState.also { ice = it })
        if (peer != peerState) observer.onConnectionChange(peerState.also { peer = it })
    }

    private companion object {
        val ports = AtomicInteger()
    }
}

class DataChannel private constructor()

class RTCStats internal constructor(val type: String, val id: String, val members: Map<String, Any>)

class RTCStatsReport internal constructor(val statsMap: Map<String, RTCStats>)

fun interface RTCStatsCollectorCallback {
    fun onStatsDelivered(report: RTCStatsReport)
}
