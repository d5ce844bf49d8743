/*
 * A saved chat draft; savedAt holds epoch milliseconds when written, or 0 otherwise.
 */
package com.ralronia.app.data

data class ChatDraft(
    val text: String = "",
    val reply: MessageDto? = null,
    val attachments: List<String> = emptyList(),
    val savedAt: Long = 0L
)
