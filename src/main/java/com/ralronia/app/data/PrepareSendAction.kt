/*
 * Prepares an outgoing secure item. It encrypts the JSON of the same payload separately for each
 * target device bundle, then stores the resulting send under "outbox:<id>" and the unencrypted
 * payload JSON under "content:<id>". For the "message" action it also inserts a local "sending"
 * placeholder, unless a message is already stored under that id.
 */
package com.ralronia.app.data

import java.nio.charset.StandardCharsets
import java.time.Instant

internal class PrepareSendAction(
    private val targets: List<DeviceBundle>,
    private val messageId: String,
    private val chatId: Long,
    private val payload: SecureContent,
    private val owner: SecureMessages
) : () -> Unit {
    override fun invoke() {
        val send = SecureSend(
            messageId,
            chatId,
            payload.message.created_at ?: Instant.now().toString(),
            targets.map { bundle ->
                owner.protocol.encrypt(bundle, owner.gson.toJson(payload).toByteArray(StandardCharsets.UTF_8))
            }
        )
        owner.store.put("outbox:$messageId", owner.gson.toJson(send).toByteArray(StandardCharsets.UTF_8))
        owner.store.put("content:$messageId", owner.gson.toJson(payload).toByteArray(StandardCharsets.UTF_8))
        // The null check keeps a second run from replacing a message already stored under this id.
        if (payload.action == "message" && owner.store.message(messageId) == null) {
            owner.store.saveMessage(
                messageId,
                payload.message.copy(id = securePendingId(messageId), local_status = "sending", client_id = messageId)
            )
        }
    }
}
