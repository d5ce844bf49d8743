/*
 * Adds AES-GCM frame encryption to a call's WebRTC senders and receivers, all drawing keys from
 * one provider. Outgoing frames use the key under the local id plus track kind, and incoming
 * frames the key under the peer id plus kind, so install must set keys under exactly those ids.
 * Cryptors are kept until dispose releases them along with the provider.
 */
package com.ralronia.app.data

import org.webrtc.FrameCryptor
import org.webrtc.FrameCryptorAlgorithm
import org.webrtc.FrameCryptorFactory
import org.webrtc.FrameCryptorKeyProvider
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender

internal class NativeCallCryptor(
    private val factory: PeerConnectionFactory,
    private val local: Long,
    private val peer: Long,
    private val failure: (String) -> Unit
) {
    private val provider: FrameCryptorKeyProvider = FrameCryptorFactory.createFrameCryptorKeyProvider(
        false,
        "Lynx-media-v1".toByteArray(Charsets.UTF_8),
        0,
        ByteArray(0),
        -1,
        1,
        true
    )
    /**
     * Keyed by "send:" or "receive:" plus the RTP object id, so a repeat call for the same sender
     * or receiver adds no second cryptor.
     */
    private val cryptors = mutableMapOf<String, FrameCryptor>()

    @Synchronized
    fun sender(sender: RtpSender) {
        // A sender without a track gets no cryptor; a later call made once a track is attached
        // adds one.
        val kind = sender.track()?.kind() ?: return
        val id = "send:${sender.id()}"
        if (id !in cryptors) add(
            id,
            FrameCryptorFactory.createFrameCryptorForRtpSender(
                factory,
                sender,
                "$local:$kind",
                FrameCryptorAlgorithm.AES_GCM,
                provider
            )
        )
    }

    @Synchronized
    fun receiver(receiver: RtpReceiver) {
        val kind = receiver.track()?.kind() ?: return
        val id = "receive:${receiver.id()}"
        if (id !in cryptors) add(
            id,
            FrameCryptorFactory.createFrameCryptorForRtpReceiver(
                factory,
                receiver,
                "$peer:$kind",
                FrameCryptorAlgorithm.AES_GCM,
                provider
            )
        )
    }

    private fun add(id: String, cryptor: FrameCryptor) {
        cryptors[id] = cryptor
        cryptor.setKeyIndex(0)
        cryptor.setEnabled(true)
        // Each failing state report calls failure again, while any other state is ignored.
        cryptor.setObserver { _, state ->
            if (state in setOf(
                    FrameCryptor.FrameCryptionState.ENCRYPTIONFAILED,
                    FrameCryptor.FrameCryptionState.DECRYPTIONFAILED,
                    FrameCryptor.FrameCryptionState.INTERNALERROR
                )
            ) failure("Ошибка сквозного шифрования. Звонок остановлен.")
        }
    }

    // Key material is wiped after use, even when a key is rejected.
    fun install(keys: Map<String, ByteArray>) = try {
        // Keys go in at index 0, the index every cryptor selects; the first rejected key throws,
        // and later keys are not set.
        keys.forEach { (id, key) -> check(provider.setKey(id, 0, key)) }
    } finally {
        keys.values.forEach { it.fill(0) }
    }

    @Synchronized
    fun dispose() {
        cryptors.values.forEach(FrameCryptor::dispose)
        cryptors.clear()
        provider.dispose()
    }
}
