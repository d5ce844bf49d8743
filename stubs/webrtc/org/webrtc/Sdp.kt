// Stand-in for org.webrtc.SessionDescription, SdpObserver, IceCandidate and MediaConstraints
// (io.getstream:stream-webrtc-android), with the SDP text that the stand-in PeerConnection writes and reads.
package org.webrtc

import java.security.SecureRandom

class SessionDescription(val type: Type, val description: String) {
    /**
     * Only two types here, while the library also has PRANSWER and ROLLBACK.
     */
    enum class Type { OFFER, ANSWER }
}

interface SdpObserver {
    fun onCreateSuccess(desc: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}

class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val sdp: String)

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String)

    /**
     * Only mandatory pairs here, while the library also keeps an optional list.
     */
    val mandatory = mutableListOf<KeyValuePair>()

    internal fun isTrue(key: String) = mandatory.any { it.key == key && it.value == "true" }
}

/** One m= section: what a description offers or answers for one transceiver. */
internal class MediaSection(val kind: String, val payloads: List<String>, var mid: String) {
    var direction = "sendrecv"
    var ufrag: String? = null
    var msid: String? = null
    val rtpmap = linkedMapOf<String, String>()
}

internal class ParsedSdp(val ufrag: String?, val media: List<MediaSection>)

internal object Sdp {
    private val random = SecureRandom()
    val audioCodecs = linkedMapOf("111" to "opus/48000/2", "0" to "PCMU/8000", "8" to "PCMA/8000")
    val videoCodecs = linkedMapOf("96" to "VP8/90000", "98" to "VP9/90000", "102" to "H264/90000")
    private val directions = RtpTransceiver.RtpTransceiverDirection.entries.map { it.sdp }

    fun token(length: Int): String {
        val alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/"
        return String(CharArray(length) { alphabet[random.nextInt(alphabet.length)] })
    }

    fun fingerprint() = ByteArray(32).also(random::nextBytes).joinToString(":") { "%02X".format(it) }

    /** Reads the lines that the stand-in needs; lines it doesn't know are skipped. */
    fun parse(text: String): ParsedSdp? {
        val lines = text.split("\r\n", "\n").map(String::trim).filter(String::isNotEmpty)
        if (lines.firstOrNull() != "v=0") return null
        var sessionUfrag: String? = null
        val media = mutableListOf<MediaSection>()
        for (line in lines) {
            val section = media.lastOrNull()
            when {
                line.startsWith("m=") -> {
                    val parts = line.substring(2).split(' ')
                    if (parts.size < 3) return null
                    media += MediaSection(parts[0], parts.drop(3), "${media.size}")
                }
                line.startsWith("a=ice-ufrag:") ->
                    if (section == null) sessionUfrag = line.substringAfter(':') else section.ufrag = line.substringAfter(':')
                section == null -> Unit
                line.startsWith("a=mid:") -> section.mid = line.substringAfter(':')
                line.startsWith("a=msid:") -> section.msid = line.substringAfter(':')
                line.startsWith("a=rtpmap:") -> section.rtpmap[line.substringAfter(':').substringBefore(' ')] = line.substringAfter(' ')
                line.startsWith("a=") && line.substring(2) in directions -> section.direction = line.substring(2)
            }
        }
        if (media.isEmpty()) return null
        return ParsedSdp(media.first().ufrag ?: sessionUfrag, media)
    }
}
