/*
 * Stores per-chat flags as sets of chat ids in private shared preferences, plus a pinned order
 * kept apart as a comma-joined string. Each setter replaces the whole set, so callers read, change
 * and write back.
 */
package com.ralronia.app.data

import android.content.Context
import android.content.SharedPreferences

class ChatListPrefs(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("lynx_chat_list", Context.MODE_PRIVATE)

    /**
     * Entries that are not valid longs are dropped, and a missing key gives an empty set.
     */
    private fun ids(key: String): Set<Long> =
        prefs.getStringSet(key, emptySet())?.mapNotNull { it.toLongOrNull() }?.toSet() ?: emptySet()

    fun pinned(): Set<Long> = ids("pinned")
    fun archived(): Set<Long> = ids("archived")
    fun muted(): Set<Long> = ids("muted")
    fun manualUnread(): Set<Long> = ids("manual_unread")
    fun hiddenChats(): Set<Long> = ids("hidden_chats")

    /**
     * A missing or empty value yields one blank piece, which toLongOrNull drops, giving an empty
     * list.
     */
    fun pinnedOrder(): List<Long> = (prefs.getString("pinned_order", "") ?: "")
        .split(',')
        .mapNotNull { it.toLongOrNull() }

    // Keeps the stored order of chats that stay pinned and appends newly pinned ones.
    fun setPinned(ids: Set<Long>) {
        save("pinned", ids)
        // Example: stored order 3,1,2 with new set {2,5} saves the order 2,5.
        setPinnedOrder((pinnedOrder().filter(ids::contains) + ids.filterNot(pinnedOrder()::contains)).toList())
    }
    fun setArchived(ids: Set<Long>) = save("archived", ids)
    fun setMuted(ids: Set<Long>) = save("muted", ids)
    fun setManualUnread(ids: Set<Long>) = save("manual_unread", ids)
    fun setHiddenChats(ids: Set<Long>) = save("hidden_chats", ids)
    fun setPinnedOrder(ids: List<Long>) = prefs.edit().putString("pinned_order", ids.joinToString(",")).apply()

    private fun save(key: String, ids: Set<Long>) {
        prefs.edit().putStringSet(key, ids.map(Long::toString).toSet()).apply()
    }
}
