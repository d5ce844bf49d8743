/*
 * Request body carrying message ids and an optional through_message_id.
 */
package com.ralronia.app.data

data class VisibleReadRequest(
    val message_ids: List<Long> = emptyList(),
    val through_message_id: Long? = null,
)
