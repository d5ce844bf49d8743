package com.ralronia.app.data

data class SocialPrivacySettingsDto(
    val privacy: String = "everyone",
    val exceptions: List<ChatPeerDto> = emptyList()
)
