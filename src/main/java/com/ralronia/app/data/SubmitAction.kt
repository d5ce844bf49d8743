/*
 * Finalizes a sent item. A "message" action saves the server's MessageDto, and any other action is
 * applied through owner.applyAction. The outbox and request records are then deleted.
 */
package com.ralronia.app.data

internal class SubmitAction(
    private val payload: SecureContent,
    private val owner: SecureMessages,
    private val messageId: String,
    private val sent: MessageDto
) : () -> Unit {
    override fun invoke() {
        if (payload.action == "message") owner.store.saveMessage(messageId, sent) else owner.applyAction(payload)
        // The "content:<id>" record is not removed here.
        owner.store.remove("outbox:$messageId")
        owner.store.remove("request:$messageId")
        owner.store.remove("request-chat:$messageId")
    }
}
