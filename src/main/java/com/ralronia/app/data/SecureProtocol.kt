/*
 * Wraps libsignal around the per-account SecureStore. It publishes this device's key bundle,
 * encrypts a payload for one remote device and decrypts what a remote device sent. Every remote
 * device is addressed by its server device id with device number 1. encrypt builds a session from
 * the peer's bundle only when none is stored, and decrypt relies on the sessions and keys kept in
 * the same store.
 */
package com.ralronia.app.data

import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.Curve
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyBundle
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

class SecureProtocol(private val store: SecureStore) {

  fun bundle(): DeviceBundle {
    // Prekeys rotate weekly; the week number doubles as the prekey id.
    val week = (System.currentTimeMillis() / 604_800_000L).toInt() + 1
    val identity = store.getIdentityKeyPair()

    // Each week's signed prekey and Kyber prekey are created once, and each is signed with the
    // identity key.
    if (!store.containsSignedPreKey(week)) {
      val pair = Curve.generateKeyPair()
      val sig = identity.privateKey.calculateSignature(pair.publicKey.serialize())
      store.storeSignedPreKey(week, SignedPreKeyRecord(week, System.currentTimeMillis(), pair, sig))
    }
    if (!store.containsKyberPreKey(week)) {
      val pair = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
      val sig = identity.privateKey.calculateSignature(pair.publicKey.serialize())
      store.storeKyberPreKey(week, KyberPreKeyRecord(week, System.currentTimeMillis(), pair, sig))
    }

    val signed = store.loadSignedPreKey(week)
    val kyber = store.loadKyberPreKey(week)
    // The bundle carries only public halves, base64 encoded. SecureMessages compares its
    // signed_prekey_id to tell when to register again.
    return DeviceBundle(
      registration_id = store.getLocalRegistrationId(),
      identity_key = b64(identity.publicKey.serialize()),
      signed_prekey_id = week,
      signed_prekey = b64(signed.keyPair.publicKey.serialize()),
      signed_prekey_signature = b64(signed.signature),
      kyber_prekey_id = week,
      kyber_prekey = b64(kyber.keyPair.publicKey.serialize()),
      kyber_prekey_signature = b64(kyber.signature)
    )
  }

  fun encrypt(bundle: DeviceBundle, plaintext: ByteArray): SecureEnvelope {
    val address = SignalProtocolAddress(bundle.device_id, 1)
    val identity = IdentityKey(unb64(bundle.identity_key), 0)
    // Fails before any session work when the identity is not trusted for sending.
    check(store.isTrustedIdentity(address, identity, IdentityKeyStore.Direction.SENDING)) {
      "Ключ устройства получателя изменился"
    }
    if (!store.containsSession(address)) {
      // Uses no one-time prekey: its id is -1 and its key is null, with device number 1.
      val prekey = PreKeyBundle(
        bundle.registration_id,
        1,
        -1,
        null,
        bundle.signed_prekey_id,
        ECPublicKey(unb64(bundle.signed_prekey)),
        unb64(bundle.signed_prekey_signature),
        identity,
        bundle.kyber_prekey_id,
        KEMPublicKey(unb64(bundle.kyber_prekey)),
        unb64(bundle.kyber_prekey_signature)
      )
      SessionBuilder(store, address).process(prekey)
    }
    // The message type tells the receiver whether this is a prekey message or a normal one.
    val message = SessionCipher(store, address).encrypt(plaintext)
    return SecureEnvelope(bundle.device_id, b64(message.serialize()), message.type)
  }

  fun decrypt(sender: String, type: Int, ciphertext: String): ByteArray {
    val cipher = SessionCipher(store, SignalProtocolAddress(sender, 1))
    // The type selects the parser, and any other value throws.
    return when (type) {
      CiphertextMessage.PREKEY_TYPE -> cipher.decrypt(PreKeySignalMessage(unb64(ciphertext)))
      CiphertextMessage.WHISPER_TYPE -> cipher.decrypt(SignalMessage(unb64(ciphertext)))
      else -> error("Неподдерживаемый зашифрованный формат")
    }
  }
}
