/*
 * One page of messages with next_id and a complete flag, all required.
 */
package com.ralronia.app.data

data class LegacyPage(
    val messages: List<MessageDto>,
    val next_id: Long,
    val complete: Boolean
)
