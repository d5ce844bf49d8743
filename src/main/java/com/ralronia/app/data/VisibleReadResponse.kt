/*
 * Response body with an optional chat, messages and read_ids, all empty by default.
 */
package com.ralronia.app.data

data class VisibleReadResponse(
    val chat: ChatDto? = null,
    val messages: List<MessageDto> = emptyList(),
    val read_ids: List<Long> = emptyList(),
)
