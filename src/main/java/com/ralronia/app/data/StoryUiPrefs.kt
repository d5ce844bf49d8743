/*
 * Keeps two sets of usernames, notification-enabled and hidden authors, in private shared
 * preferences. Each setter trims and lowercases the name, edits a copy of the stored set and
 * writes it back with apply, so membership checks need the same normalized form.
 */
package com.ralronia.app.data

import android.content.Context

class StoryUiPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("story_ui_prefs", Context.MODE_PRIVATE)

    /**
     * toSet returns a copy, so callers never mutate the preference-backed set directly.
     */
    fun notifications(): Set<String> = prefs.getStringSet("notifications", emptySet())?.toSet().orEmpty()
    fun hiddenAuthors(): Set<String> = prefs.getStringSet("hidden_authors", emptySet())?.toSet().orEmpty()

    fun setNotifications(username: String, enabled: Boolean) {
        val normalized = username.trim().lowercase()
        val next = notifications().toMutableSet()
        if (enabled) next.add(normalized) else next.remove(normalized)
        prefs.edit().putStringSet("notifications", next).apply()
    }

    fun setHidden(username: String, hidden: Boolean) {
        val normalized = username.trim().lowercase()
        val next = hiddenAuthors().toMutableSet()
        if (hidden) next.add(normalized) else next.remove(normalized)
        prefs.edit().putStringSet("hidden_authors", next).apply()
    }
}
