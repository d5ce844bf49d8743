package com.ralronia.app.data

import android.net.Uri
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

private suspend fun messageMediaCandidate(message: MessageDto, session: SessionStore, chat: ChatDto): MessageDto {
    // Messages with ids at or above this threshold go through SecureMessages to get their media.
    val decrypted = if (message.id < 1_000_000_000_000L) message
    else SecureMessages.get(session).ensureMedia(message.id)
    val descriptor = DataStorage.messageDescriptor(decrypted, chat)
    val cached = attachments(decrypted).map { attachment ->
        val item = DataStorage.attachmentDescriptor(descriptor, attachment)
        DataStorage.describe(attachment.url, item)
        val uri = if (attachment.url.startsWith("https://")) {
            // Voice and audio cache under a per-account key; other kinds use the URL as key.
            val key = if (descriptor.kind in setOf(MediaKind.VOICE, MediaKind.AUDIO))
                DataStorage.attachmentKey(message, attachment, session.accountId()) else attachment.url
            Uri.fromFile(DataStorage.cachedMedia(attachment.url, item, key)).toString()
        } else attachment.url
        // Gallery save runs detached; runCatching swallows its failures so they never fail this
        // load.
        DataStorage.scope.launch {
            runCatching { DataStorage.saveGallery(uri, item, "${session.accountId()}:${message.id}:${attachment.id}") }
        }
        attachment.copy(url = uri)
    }
    // With no attachments, the original media_url is kept.
    return decrypted.copy(media_url = cached.firstOrNull()?.url ?: decrypted.media_url, media_items = cached)
}

/** Loads a message's media into the cache once, however many callers ask for it at the same time. */
suspend fun DataStorage.messageMedia(message: MessageDto, chat: ChatDto, session: SessionStore): MessageDto {
    val key = "${session.accountId()}:${message.id}"
    return messageLoads.getOrPut(key) {
        scope.async(start = CoroutineStart.LAZY) { messageMediaCandidate(message, session, chat) }
            .also { it.invokeOnCompletion(messageLoadRemover(key, it)) }
    }.await()
}
