package com.ralronia.app.data

/** Storage and traffic categories; the name is the cache folder, label is display text. */
enum class MediaKind(val label: String) {
    PHOTO("Фото"), VIDEO("Видео"), VOICE("Голосовые"), AUDIO("Аудио"), MESSAGE("Сообщения"),
    CALL("Звонки"), AVATAR("Аватары"), OTHER("Другое")
}
