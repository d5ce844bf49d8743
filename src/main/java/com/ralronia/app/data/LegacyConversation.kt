/*
 * Pairs a chat with its max_id and count; every field is required.
 */
package com.ralronia.app.data

data class LegacyConversation(
    val chat: ChatDto,
    val max_id: Long,
    val count: Long
)
