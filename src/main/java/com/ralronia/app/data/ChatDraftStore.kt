/*
 * Drafts are stored as Gson JSON, with one key per user and chat pair. An empty draft removes its
 * key instead of being stored. A non-positive userId makes load return an empty draft and makes
 * save and clear do nothing.
 */
package com.ralronia.app.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.google.gson.Gson

/**
 * Local per-user store for chat drafts (text, reply and attachments).
 * Attachments are kept as URI strings only.
 */
class ChatDraftStore(context: Context, private val userId: Long) {
    private val prefs = context.getSharedPreferences("lynx_chat_drafts", Context.MODE_PRIVATE)
    private val gson = Gson()
    private fun key(chatId: Long) = "$userId:$chatId"

    /**
     * A missing key or any parse failure yields an empty ChatDraft instead of throwing.
     */
    fun load(chatId: Long): ChatDraft = runCatching {
        if (userId <= 0) return ChatDraft()
        gson.fromJson(prefs.getString(key(chatId), null), ChatDraft::class.java) ?: ChatDraft()
    }.getOrDefault(ChatDraft())

    fun save(
        chatId: Long,
        text: String,
        reply: MessageDto?,
        attachments: List<Uri>
    ) {
        if (userId <= 0) return
        if (text.isEmpty() && reply == null && attachments.isEmpty()) {
            clear(chatId)
            return
        }
        // Keeps at most 16,000 characters of text and the first 10 attachment URIs. savedAt is
        // stamped with the current time.
        prefs.edit()
            .putString(
                key(chatId),
                gson.toJson(
                    ChatDraft(
                        text.take(16_000),
                        reply,
                        attachments.take(10).map(Uri::toString),
                        System.currentTimeMillis()
                    )
                )
            )
            .apply()
    }

    fun clear(chatId: Long) {
        if (userId > 0) prefs.edit().remove(key(chatId)).apply()
    }
}
