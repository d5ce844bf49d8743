/*
 * Carries the message ids for one batch action; for_everyone defaults to false.
 */
package com.ralronia.app.data

data class MessageBatchRequest(
    val message_ids: List<Long>,
    val for_everyone: Boolean = false,
)
