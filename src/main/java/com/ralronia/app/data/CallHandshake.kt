package com.ralronia.app.data

/**
 * The transcript leaves out the signature, so signing does not change it; reordering fields or
 * changing the label changes every transcript.
 */
data class CallHandshake(
    val version: Int = 1,
    val session: String, val from: Long, val to: Long,
    val device: String, val identity: String, val ephemeral: String,
    val role: String, val call: Long, val offer: String, val sdp: String,
    val signature: String = "",
) {
    /** UTF-8 bytes of a fixed label and every field except the signature, joined by newlines. */
    fun transcript(): ByteArray = listOf(
        "Lynx-call-FrameCryptor-AES-GCM-v1", version.toString(), session, from.toString(), to.toString(), device, identity,
        ephemeral, role, call.toString(), offer, sdp,
    ).joinToString("\n").toByteArray(Charsets.UTF_8)
}
