package com.ralronia.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralronia.app.data.ChatDto
import com.ralronia.app.data.MessageDto
import com.ralronia.app.data.PostDto
import com.ralronia.app.data.SecureMessages
import com.ralronia.app.data.SessionStore
import com.ralronia.app.data.UserEventEnvelope
import com.ralronia.app.realtime.RealtimeManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private var feedLoadJob: Job? = null
    private var foregroundRefreshJob: Job? = null
    private var lastForegroundRefresh = 0L

    internal lateinit var sessionStore: SessionStore

    /**
     * Only the text, edit time and media fields are replaced, so counts such as likes stay as they
     * are.
     */
    private fun patchPostText(updated: PostDto, posts: List<PostDto>): List<PostDto> {
        return posts.map { post ->
            if (post.id != updated.id) post
            else post.copy(
                text = updated.text,
                updated_at = updated.updated_at,
                media_url = updated.media_url,
                media_kind = updated.media_kind,
                media_id = updated.media_id,
                media_items = updated.media_items,
            )
        }
    }

    // Marks a message as read (and delivered) unless it was sent by the reader itself.
    private fun updateMessageRead(
        event: UserEventEnvelope,
        readIds: Set<Long>,
        message: MessageDto
    ): MessageDto {
        if (event.reader_id != null && message.sender_id == event.reader_id) return message
        val through = event.read_through_id
        // Only positive ids fall under read_through_id; with through = 10, ids 1 to 10 are marked,
        // while ids of 0 or below count only if listed in readIds.
        val shouldRead = readIds.contains(message.id) || (through != null && message.id > 0 && message.id <= through)
        if (!shouldRead) return message
        // Existing timestamps are kept, and a missing delivery time takes the read time.
        return message.copy(
            read_at = message.read_at ?: event.read_at,
            delivered_at = message.delivered_at ?: event.read_at
        )
    }

    private fun updateChat(chatId: Long, event: UserEventEnvelope, chat: ChatDto): ChatDto {
        if (chat.id != chatId) return chat
        return chat.copy(
            online_count = event.online_count ?: chat.online_count,
            member_count = event.member_count ?: chat.member_count
        )
    }

    private fun updatePostCount(postId: Long, count: Int, post: PostDto): PostDto {
        if (post.id != postId) return post
        return post.copy(like_count = count)
    }

    // Refreshes content shortly after the app comes to the foreground, at most once every 15 seconds.
    internal fun scheduleForegroundRefresh() {
        if (!sessionStore.isLoggedIn() || !RealtimeManager.isAppForeground()) return
        // A call made during the pending delay is dropped, not queued.
        if (foregroundRefreshJob?.isActive == true) return
        foregroundRefreshJob = viewModelScope.launch {
            delay(500)
            val now = SystemClock.elapsedRealtime()
            // The state is checked again after the delay, since logout or backgrounding may happen
            // while waiting.
            if (!sessionStore.isLoggedIn() || !RealtimeManager.isAppForeground()) return@launch
            if (now - lastForegroundRefresh < 15000L) return@launch
            // The time is stored before any loading starts, so a failed refresh still blocks
            // another for 15 seconds.
            lastForegroundRefresh = now
            // Wrapped so a failure here does not stop the feed, stories and notifications from
            // loading.
            runCatching { SecureMessages.get(sessionStore).connected() }
            // Skipped while a feed load is running, so two loads never overlap.
            if (feedLoadJob?.isActive != true) loadFeed(silent = true, preserveRequested = true)
            loadStories()
            loadNotifications()
        }
    }

}
