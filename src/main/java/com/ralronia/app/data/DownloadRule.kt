package com.ralronia.app.data

/**
 * Одно правило авто-загрузки для конкретной категории медиа.
 */
data class DownloadRule(
    val enabled: Boolean = true,
    /** Какие типы диалога бьют в это правило. По умолчанию — все. */
    val audiences: Set<String> = setOf("CONTACT", "PRIVATE", "GROUP", "CHANNEL"),
    /** Лимит размера для авто-загрузки (Мб). */
    val maxMb: Int = 20,
    /** Подгружать заранее, без явного тапа. */
    val preload: Boolean = false,
)
