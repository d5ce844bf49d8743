/*
 * Holds call setup settings: ICE servers, a TURN flag and the media encryption mode.
 */
package com.ralronia.app.data

data class CallConfigDto(
    val ice_servers: List<IceServerDto> = emptyList(),
    val turn_enabled: Boolean = false,
    val media_encryption: String = "DTLS-SRTP",
)
