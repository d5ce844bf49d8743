/*
 * A page of user events, with the next id and a completion flag.
 */
package com.ralronia.app.data

data class CallEventPage(
    val events: List<UserEventEnvelope> = emptyList(),
    val next_id: Long = 0,
    val complete: Boolean = true,
)
