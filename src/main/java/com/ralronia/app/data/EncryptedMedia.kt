package com.ralronia.app.data

/**
 * Ключ шифрования медиа вместе с описанием зашифрованного объекта.
 */
data class EncryptedMedia(
    val object_id: String,
    val key: String,
    val kind: String,
    val content_type: String,
    val size_bytes: Long,
)
