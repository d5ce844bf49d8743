package com.ralronia.app.data

/** Where media comes from, for auto-download, retention and gallery rules; the name is the cache folder. */
enum class MediaAudience(val label: String) {
    PRIVATE("Личные чаты"), GROUP("Группы"), CHANNEL("Каналы"), CONTACT("Контакты"), STORY("Истории")
}
