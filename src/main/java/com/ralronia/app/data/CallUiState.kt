/*
 * Immutable state of the call screen. The defaults describe an outgoing audio call in the
 * permission phase, with the microphone unmuted, the camera on, the speaker off and network
 * quality unknown.
 */
package com.ralronia.app.data

data class CallUiState(
    val callId: Long? = null,
    val peer: ChatPeerDto? = null,
    val kind: String = "audio",
    val direction: String = "outgoing",
    val phase: String = "permission",
    val muted: Boolean = false,
    val cameraEnabled: Boolean = true,
    val speakerEnabled: Boolean = false,
    val connectedAtMillis: Long? = null,
    val verificationEmoji: String = "",
    val networkQuality: String = "unknown",
)
