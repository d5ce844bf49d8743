package com.ralronia.app.data

data class SocialPrivacySettingsRequest(val privacy: String)
