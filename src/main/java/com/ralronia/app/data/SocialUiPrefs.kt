package com.ralronia.app.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Local social choices: hidden posts and notifications, which notification types the feed shows. */
class SocialUiPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("social_ui_prefs", Context.MODE_PRIVATE)

    init {
        reactionNotifications.value = reactionNotificationsEnabled()
    }

    val feedShowComments: Boolean get() = prefs.getBoolean("feed_show_comments", true)
    val feedShowMentions: Boolean get() = prefs.getBoolean("feed_show_mentions", true)
    val feedShowFollow: Boolean get() = prefs.getBoolean("feed_show_follow", true)

    fun reactionNotificationsEnabled(): Boolean = prefs.getBoolean("reaction_notifications", true)

    fun setReactionNotificationsEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("reaction_notifications", enabled).apply()
        reactionNotifications.value = enabled
    }

    fun hiddenPosts(): Set<Long> = ids("hidden_posts")
    fun hiddenNotifications(): Set<Long> = ids("hidden_notifications")

    fun setPostHidden(postId: Long, hidden: Boolean) =
        putIds("hidden_posts", if (hidden) hiddenPosts() + postId else hiddenPosts() - postId)

    fun hideNotification(id: Long) = putIds("hidden_notifications", hiddenNotifications() + id)
    fun clearHiddenNotifications() = putIds("hidden_notifications", emptySet())

    private fun ids(key: String): Set<Long> =
        prefs.getStringSet(key, emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()

    private fun putIds(key: String, ids: Set<Long>) {
        prefs.edit().putStringSet(key, ids.map { it.toString() }.toSet()).apply()
    }

    companion object {
        private val reactionNotifications = MutableStateFlow(true)
        val reactionNotificationsEnabledState: StateFlow<Boolean> = reactionNotifications
    }
}
