// Stand-in for org.webrtc.FrameCryptor, FrameCryptorFactory, FrameCryptorKeyProvider and
// FrameCryptorAlgorithm (io.getstream:stream-webrtc-android), whose engine is an Android native library.
// The key provider keeps a key ring per participant; a cryptor keeps its participant, key index, enabled
// state and observer. No frames pass through it.
package org.webrtc

enum class FrameCryptorAlgorithm { AES_GCM }

class FrameCryptorKeyProvider internal constructor(private val keyRingSize: Int) {
    private val rings = mutableMapOf<String, Array<ByteArray?>>()
    private var disposed = false

    /** Keeps a copy of [key] in slot [index] of the participant's ring. */
    @Synchronized
    fun setKey(participantId: String, index: Int, key: ByteArray): Boolean {
        if (disposed || index !in 0 until keyRingSize || key.isEmpty()) return false
        rings.getOrPut(participantId) { arrayOfNulls(keyRingSize) }[index] = key.copyOf()
        return true
    }

    @Synchronized
    fun dispose() {
        rings.values.forEach { ring -> ring.forEach { it?.fill(0) } }
        rings.clear()
        disposed = true
    }
}

class FrameCryptor internal constructor(private val participantId: String, private val keyProvider: FrameCryptorKeyProvider) {
    enum class FrameCryptionState { NEW, OK, ENCRYPTIONFAILED, DECRYPTIONFAILED, MISSINGKEY, KEYRATCHETED, INTERNALERROR }

    fun interface Observer {
        fun onFrameCryptionStateChanged(participantId: String, newState: FrameCryptionState)
    }

    @Volatile private var enabled = false
    @Volatile private var keyIndex = 0
    /**
     * The observer is stored but never called. The library reports states such as OK or MISSINGKEY
     * as it processes frames.
     */
    @Volatile private var observer: Observer? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setKeyIndex(index: Int) {
        keyIndex = index
    }

    fun setObserver(observer: Observer?) {
        this.observer = observer
    }

    fun dispose() {
        enabled = false
        observer = null
    }
}

object FrameCryptorFactory {
    /**
     * Only keyRingSize is used. The library passes every setting, such as the ratchet salt and
     * failure tolerance, to its native key provider.
     */
    @JvmStatic fun createFrameCryptorKeyProvider(
        sharedKey: Boolean,
        ratchetSalt: ByteArray,
        ratchetWindowSize: Int,
        uncryptedMagicBytes: ByteArray,
        failureTolerance: Int,
        keyRingSize: Int,
        discardFrameWhenCryptorNotReady: Boolean
    ) = FrameCryptorKeyProvider(keyRingSize)

    @JvmStatic fun createFrameCryptorForRtpSender(
        factory: PeerConnectionFactory,
        rtpSender: RtpSender,
        participantId: String,
        algorithm: FrameCryptorAlgorithm,
        keyProvider: FrameCryptorKeyProvider
    ) = FrameCryptor(participantId, keyProvider)

    @JvmStatic fun createFrameCryptorForRtpReceiver(
        factory: PeerConnectionFactory,
        rtpReceiver: RtpReceiver,
        participantId: String,
        algorithm: FrameCryptorAlgorithm,
        keyProvider: FrameCryptorKeyProvider
    ) = FrameCryptor(participantId, keyProvider)
}
