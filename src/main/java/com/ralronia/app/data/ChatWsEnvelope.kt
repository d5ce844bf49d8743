/*
 * Holds a required type plus chat_id, detail, message and client_id, each defaulting to null.
 */
package com.ralronia.app.data

data class ChatWsEnvelope(
    val type: String,
    val chat_id: Long? = null,
    val detail: String? = null,
    val message: MessageDto? = null,
    val client_id: String? = null,
)
