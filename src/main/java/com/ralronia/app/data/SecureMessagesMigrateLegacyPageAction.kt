/*
 * Imports one page of legacy messages under deterministic UUIDs. It then records the page's
 * next_id as the resume cursor and sets a completion marker when the page is the last one.
 */
package com.ralronia.app.data

import java.nio.charset.StandardCharsets
import java.util.UUID

internal class MigrateLegacyPageAction(
    private val page: LegacyPage,
    private val chatId: Long,
    private val record: LegacyConversation,
    private val owner: SecureMessages,
    private val cursorKey: String,
    private val completeKey: String
) : () -> Unit {
    override fun invoke() {
        page.messages.forEach { message ->
            check(message.chat_id == chatId && message.id in 1..record.max_id && message.id < 1_000_000_000_000L)
            // A name-based UUID means re-running a page maps each legacy message to the same key.
            val uuid = UUID.nameUUIDFromBytes("legacy:${owner.account}:$chatId:${message.id}".toByteArray(StandardCharsets.UTF_8)).toString()
            // Skips ids already mapped to a UUID and messages whose UUID was hidden.
            if (owner.store.uuid(message.id) == null && owner.store.get("hidden:$uuid") == null) {
                owner.store.saveMessage(uuid, message)
            }
        }
        owner.store.put(cursorKey, page.next_id.toString().toByteArray())
        if (page.complete) owner.store.put(completeKey, byteArrayOf(1))
    }
}
