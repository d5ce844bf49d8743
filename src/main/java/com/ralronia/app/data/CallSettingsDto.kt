package com.ralronia.app.data

/** Настройка приватности звонков; по умолчанию everyone. */
data class CallSettingsDto(val privacy: String = "everyone")
