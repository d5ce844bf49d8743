/*
 * Applies a delivery or read receipt to a stored message. Messages sent by the current account
 * come back unchanged and are not saved. Any other message is saved, and read_at is set only if it
 * is still empty.
 */
package com.ralronia.app.data

import java.time.Instant

internal class ReceiptMessageAction(
    private val owner: SecureMessages,
    private val messageId: String,
    private val read: Boolean,
    private val chatId: Long
) : () -> MessageDto {
    override fun invoke(): MessageDto {
        // Throws IllegalStateException when no message is stored under messageId.
        val message = owner.store.message(messageId) ?: error("Сообщение недоступно")
        if (message.sender_id != owner.account) {
            val updated = if (read) message.copy(read_at = message.read_at ?: Instant.now().toString()) else message
            owner.store.saveMessage(messageId, updated)
            // Only chat ids at or above this threshold get an ack record. The key is per message,
            // so a later READ overwrites DELIVERED_TO_DEVICE.
            if (chatId >= 1_000_000_000_000L) owner.store.put("ack:$messageId", (if (read) "READ" else "DELIVERED_TO_DEVICE").toByteArray())
            return updated
        }
        return message
    }
}
