package com.ralronia.app.data

import java.io.IOException

/**
 * Rejects an empty server chat list while chats are cached locally, so the
 * cached chats are kept until a non-empty snapshot arrives.
 */
@Throws(IOException::class)
internal fun checkChatSnapshot(remoteCount: Int, cachedCount: Int) {
    // Zero remote chats with nothing cached passes, so an empty account still syncs.
    if (remoteCount == 0 && cachedCount > 0) {
        throw IOException(
            "Сервер вернул пустой список: сохранённые чаты оставлены. Повторите синхронизацию.",
        )
    }
}
