package com.ralronia.app.data

/** A call signalling event: offer, answer, ICE, ringing, end and the like. */
data class CallSignalEnvelope(
    val type: String,
    val call_id: Long? = null,
    val user_id: Long? = null,
    val kind: String? = null,
    val peer: ChatPeerDto? = null,
    val caller: ChatPeerDto? = null,
    val sdp_type: String? = null,
    val sdp: String? = null,
    val candidate: String? = null,
    val sdp_mid: String? = null,
    val sdp_mline_index: Int? = null,
    val reason: String? = null,
    val detail: String? = null,
    val signal_id: Long? = null,
)
