/*
 * Carries a signed key exchange for calls inside SDP text. Each side appends one line with a
 * base64 JSON handshake that holds its identity key, a fresh ephemeral key, a session id and a
 * hash of the SDP without that line, all signed over the handshake transcript. The caller signs
 * the offer. The callee verifies it, adopts its session and signs an answer that hashes the offer,
 * which the caller then verifies. Once the offer and answer are both stored, keys derives the
 * emoji code and the per-sender audio and video keys from an ECDH secret bound to both
 * transcripts.
 */
package com.ralronia.app.data

import java.security.MessageDigest
import java.util.UUID

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.ecc.Curve
import org.signal.libsignal.protocol.ecc.ECKeyPair
import org.signal.libsignal.protocol.ecc.ECPublicKey

class CallKeyExchange(
    private val identity: IdentityKeyPair,
    private val device: String,
    val local: Long,
    val peer: Long,
    private val outgoing: Boolean,
) {
    /**
     * A new ephemeral pair is made for each instance, and its private half gives the shared secret
     * in keys.
     */
    private var ephemeral: ECKeyPair = Curve.generateKeyPair()
    private var session = UUID.randomUUID().toString()
    private var offer: CallHandshake? = null
    private var answer: CallHandshake? = null
    var emoji: String = ""
        private set

    private fun String.unb64() = unb64(this)
    private fun digest(value: ByteArray) = MessageDigest.getInstance("SHA-256").digest(value)
    private fun hash(value: ByteArray) = b64(digest(value))

    /**
     * Dropping the handshake line and rejoining with CRLF lets sign and verify hash the same text
     * whether or not the line is present.
     */
    fun strip(sdp: String): String =
        sdp.lineSequence().filterNot { it.startsWith("a=x-lynx-e2ee:") }.joinToString("\r\n").trimEnd() + "\r\n"

    fun parse(sdp: String): CallHandshake {
        val values = sdp.lineSequence().filter { it.startsWith("a=x-lynx-e2ee:") }.toList()
        // Exactly one handshake line is accepted, so a missing line or a duplicate throws
        // IllegalStateException.
        check(values.size == 1) { "Собеседнику нужно обновить Lynx: сквозное шифрование звонка недоступно" }
        check(values.first().length < 4_096)
        return LynxJson.gson.fromJson(String(values.first().substringAfter(':').unb64()), CallHandshake::class.java)
    }

    fun sign(sdp: String, callId: Long = 0): String {
        val role = if (outgoing) "offer" else "answer"
        val hello = CallHandshake(
            session = session, from = local, to = peer, device = device,
            identity = b64(identity.publicKey.serialize()),
            ephemeral = b64(ephemeral.publicKey.serialize()),
            role = role, call = if (outgoing) 0 else callId,
            offer = if (outgoing) "" else hash(checkNotNull(offer).transcript()),
            sdp = hash(strip(sdp).toByteArray()),
        )
        val signed = hello.copy(signature = b64(identity.privateKey.calculateSignature(hello.transcript())))
        // The caller keeps its own signed offer here, and verify later compares the answer's offer
        // hash against it.
        if (outgoing) offer = signed else answer = signed
        return strip(sdp) + "a=x-lynx-e2ee:${b64(LynxJson.gson.toJson(signed).toByteArray())}\r\n"
    }

    fun verify(sdp: String, callId: Long, registered: CallIdentity): CallHandshake {
        val remote = parse(sdp)
        check(remote.version == 1 && remote.from == peer && remote.to == local &&
            remote.device == registered.device_id && remote.identity == registered.identity_key &&
            registered.user_id == peer && remote.sdp == hash(strip(sdp).toByteArray()))
        // Round-tripping through UUID rejects any session string that is not already in canonical
        // form.
        check(UUID.fromString(remote.session).toString() == remote.session)
        check(ECPublicKey(remote.identity.unb64()).verifySignature(remote.transcript(), remote.signature.unb64())) {
            "Не удалось проверить ключ собеседника"
        }
        if (outgoing) {
            check(remote.role == "answer" && remote.session == session && remote.call == callId &&
                remote.offer == hash(checkNotNull(offer).transcript()))
            answer = remote
        } else {
            check(remote.role == "offer" && remote.call == 0L && remote.offer.isEmpty())
            // The callee adopts the caller's session, so its answer carries the same id and passes
            // the caller's session check.
            session = remote.session
            offer = remote
        }
        return remote
    }

    fun keys(callId: Long): Map<String, ByteArray> {
        val offer = checkNotNull(this.offer)
        val answer = checkNotNull(this.answer)
        check(answer.call == callId && answer.offer == hash(offer.transcript()))
        val shared = ECPublicKey((if (outgoing) answer.ephemeral else offer.ephemeral).unb64()).let { ephemeral.privateKey.calculateAgreement(it) }
        // Rejects a shared secret made only of zero bytes.
        check(shared.any { it != 0.toByte() })
        val transcript = digest(offer.transcript() + answer.transcript())
        val root = hmac(transcript, shared)
        shared.fill(0)
        val code = derive(root, "verification")
        // Each of the first four code bytes, masked to 0–63, indexes the space-split list; for
        // example byte 0x47 (71) gives index 7.
        emoji = (0..3).joinToString(" ") { "🐼 🌙 🔥 💎 🐳 🌻 🦊 🍀 ⭐ 🍎 🐢 🦋 🌈 ⚓ 🎵 🚀 🦁 🐬 🏔️ 🌵 🍒 🐝 🎲 🪁 🎸 🦉 🐧 🌍 🥝 🐙 🐘 🐺 🦄 🐞 🍋 🍇 🥕 🌴 🎯 🧩 🔔 🕊️ 🐚 🐨 🌹 🍄 🌊 🦜 🐿️ 🦔 🐯 🦒 🐊 🦩 🦚 🍓 🥥 🌸 🎈 🏀 🚲 🏠 🛸 🎁".split(' ')[code[it].toInt() and 63] }
        code.fill(0)
        val ids = listOf(offer.from, answer.from)
        // Gives four keys named "owner:media" for both senders, each an HMAC of root under the
        // label "owner/media", then zeroes root.
        return ids.flatMap { owner -> listOf("audio", "video").map { media -> "$owner:$media" to derive(root, "$owner/$media") } }.toMap().also { root.fill(0) }
    }

    private fun hmac(key: ByteArray, data: ByteArray) = Mac.getInstance("HmacSHA256").apply {
        init(SecretKeySpec(key, "HmacSHA256"))
    }.doFinal(data)
    /**
     * A single HMAC over the prefixed label followed by the byte 1.
     */
    private fun derive(key: ByteArray, label: String) = hmac(key, "Lynx-call-v1/$label".toByteArray() + byteArrayOf(1))
}
