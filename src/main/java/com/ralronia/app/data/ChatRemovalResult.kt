/*
 * Reports the outcome of removing a chat: success, chat id, and whether history was cleared or the
 * chat deleted; every field defaults to false or zero.
 */
package com.ralronia.app.data

data class ChatRemovalResult(
    val ok: Boolean = false,
    val chat_id: Long = 0L,
    val history_cleared: Boolean = false,
    val chat_deleted: Boolean = false,
    val cleared_through_id: Long = 0L,
)
