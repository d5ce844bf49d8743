/*
 * Privacy setting, defaulting to "everyone", plus exception peers, empty by default.
 */
package com.ralronia.app.data

data class LastSeenSettingsDto(
    val privacy: String = "everyone",
    val exceptions: List<ChatPeerDto> = emptyList()
)
