/*
 * Request body that starts a call to one user, with the call kind and an SDP string.
 */
package com.ralronia.app.data

data class CallStartRequest(
    val to_user_id: Long,
    val kind: String,
    val sdp: String,
)
