package com.ralronia.app.data

import com.google.gson.annotations.SerializedName

/** An outgoing call signal (offer, answer or ICE candidate). */
data class CallSignalRequest(
    val type: String,
    val sdp: String? = null,
    val candidate: String? = null,
    @SerializedName("sdp_mid") val sdpMid: String? = null,
    @SerializedName("sdp_mline_index") val sdpMLineIndex: Int? = null,
)
