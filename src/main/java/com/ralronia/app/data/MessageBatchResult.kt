/*
 * Holds a batch result's ok flag and message ids, defaulting to false and empty.
 */
package com.ralronia.app.data

data class MessageBatchResult(
    val ok: Boolean = false,
    val message_ids: List<Long> = emptyList(),
)
