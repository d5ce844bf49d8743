/*
 * Decrypts an incoming envelope and parses the plaintext as SecureContent. The payload's ids must
 * match the envelope and the expected message id. Only after that check passes are the raw
 * plaintext and the sequence persisted, so a mismatch stores nothing.
 */
package com.ralronia.app.data

import java.nio.charset.StandardCharsets

internal class ReceiveLockedAction(
    private val owner: SecureMessages,
    private val envelope: UserEventEnvelope,
    private val messageId: String,
    private val sequence: Long
) : () -> SecureContent {
    override fun invoke(): SecureContent {
        // The !! operators throw NullPointerException if the envelope lacks a sender device, a
        // message type or a ciphertext.
        val plaintext = owner.protocol.decrypt(envelope.sender_device_id!!, envelope.message_type!!, envelope.ciphertext!!)
        val payload = owner.gson.fromJson(String(plaintext, StandardCharsets.UTF_8), SecureContent::class.java)
        // A failure throws IllegalStateException before any store write.
        check(
            payload.message_id == messageId && payload.conversation_id == envelope.conversation_id && payload.sender_device_id == envelope.sender_device_id &&
                payload.message.chat_id == envelope.conversation_id && payload.message.sender_id == envelope.sender_id
        )
        // The decrypted bytes are stored as received, not re-serialized from the parsed payload.
        owner.store.put("content:$messageId", plaintext)
        owner.store.put("received:$messageId", sequence.toString().toByteArray())
        return payload
    }
}
