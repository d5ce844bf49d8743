/*
 * Records an outgoing plain send request and shows it locally right away. Both steps are
 * idempotent per messageId.
 */
package com.ralronia.app.data

import java.nio.charset.StandardCharsets
import java.time.Instant

internal class SendRequestAction(
    private val owner: SecureMessages,
    private val messageId: String,
    private val request: ChatMessageSendRequest,
    private val chatId: Long
) : () -> Unit {
    override fun invoke() {
        // Only the first request for a messageId is kept. A later call with different content
        // leaves the stored request and chat id unchanged.
        if (owner.store.get("request:$messageId") == null) {
            // client_id is forced to messageId so the stored request matches the local
            // placeholder.
            owner.store.put("request:$messageId", owner.gson.toJson(request.copy(client_id = messageId)).toByteArray(StandardCharsets.UTF_8))
            owner.store.put("request-chat:$messageId", chatId.toString().toByteArray())
        }
        // Inserts a placeholder only if none exists. It carries a pending id, the current account
        // as sender, the current time and status "sending".
        if (owner.store.message(messageId) == null) {
            owner.store.saveMessage(
                messageId,
                MessageDto(
                    securePendingId(messageId),
                    chatId,
                    owner.account,
                    request.text,
                    request.kind,
                    duration_ms = request.duration_ms,
                    created_at = Instant.now().toString(),
                    local_status = "sending",
                    reply_to_id = request.reply_to_id,
                    client_id = messageId
                )
            )
        }
    }
}
