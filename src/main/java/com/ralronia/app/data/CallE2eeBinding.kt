/*
 * Ties a call, session and two distinct users together, rejecting non-positive ids or a blank
 * session at construction.
 */
package com.ralronia.app.data

data class CallE2eeBinding(
    val callId: Long,
    val sessionId: String,
    val localUserId: Long,
    val peerUserId: Long,
) {
    init {
        require(callId > 0 && sessionId.isNotBlank() && localUserId > 0 && peerUserId > 0
            && localUserId != peerUserId)
    }
}
