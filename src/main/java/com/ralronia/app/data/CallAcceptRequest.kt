/*
 * Request body for accepting a call, carrying a single SDP string.
 */
package com.ralronia.app.data

data class CallAcceptRequest(val sdp: String)
