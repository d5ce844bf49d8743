package com.ralronia.app.data

/** Forward messages to destination chat. */
data class ForwardMessagesRequest(
    val message_ids: List<Long>,
    val destination_chat_id: Long,
    val request_id: String,
)
