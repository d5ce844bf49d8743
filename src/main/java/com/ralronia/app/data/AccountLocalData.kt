/*
 * The whole erase runs on the IO dispatcher. Only drafts are filtered by account; the chat-list
 * and delivery preferences, media of every kind, the video cache and all of the app's
 * notifications are cleared whole.
 */
package com.ralronia.app.data

import android.app.NotificationManager
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Erases an account's local data, stopping the account's downloads first. */
object AccountLocalData {
    suspend fun erase(context: Context, session: SessionStore, account: Long) = withContext(Dispatchers.IO) {
        DataStorage.stopAccountDownloads(account)
        SecureMessages.destroy(session, account)
        // Drafts are keyed "<account>:..."; only this account's entries are removed.
        val drafts = context.getSharedPreferences("lynx_chat_drafts", Context.MODE_PRIVATE)
        val editor = drafts.edit()
        drafts.all.keys.filter { it.startsWith("$account:") }.forEach { editor.remove(it) }
        // commit() writes synchronously, so the draft removals are persisted before the next store
        // is cleared.
        editor.commit()
        context.getSharedPreferences("lynx_chat_list", Context.MODE_PRIVATE).edit().clear().commit()
        context.getSharedPreferences("lynx_notification_delivery", Context.MODE_PRIVATE).edit().clear().commit()
        // entries.toSet() passes every MediaKind value.
        DataStorage.clear(MediaKind.entries.toSet())
        VideoStreamCache.clear(context)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
    }
}
