/*
 * Caches fetched history rows for one chat under deterministic ids, so the same account, chat and
 * message id always map to the same key across runs.
 */
package com.ralronia.app.data

import java.util.UUID

internal class CacheRemoteHistoryTask(
    private val messages: SecureMessages,
    private val chatId: Long,
    private val rows: List<MessageDto>
) : () -> Unit {
    override fun invoke() {
        for (row in rows) {
            if (row.chat_id != chatId) continue
            // Stable key derived from account, chat and message id
            val namespace = "community:${messages.account}:$chatId:${row.id}"
            val id = UUID.nameUUIDFromBytes(namespace.toByteArray(Charsets.UTF_8)).toString()
            // Writes only when the stored value differs, so repeated runs skip unchanged rows.
            if (messages.store.message(id) != row) messages.store.saveMessage(id, row)
        }
    }
}
