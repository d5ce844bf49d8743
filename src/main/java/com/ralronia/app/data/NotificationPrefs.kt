/*
 * Keeps per-category notification settings in one private SharedPreferences file, each category
 * holding an enabled flag and a sound string. Setters use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.ralronia.app.data

import android.content.Context
import android.content.SharedPreferences

object NotificationPrefs {
    const val PRIVATE = "private"
    const val GROUPS = "groups"
    const val STORIES = "stories"
    const val CHANNELS = "channels"
    const val CALLS = "calls"

    private const val PREFS = "lynx_notification_prefs"

    private fun p(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Category names are prefixed per setting, so "calls" maps to enabled_calls and sound_calls.
     */
    private fun enabledKey(type: String) = "enabled_$type"
    private fun soundKey(type: String) = "sound_$type"

    /** On by default. */
    fun enabled(context: Context, type: String): Boolean = p(context).getBoolean(enabledKey(type), true)
    fun setEnabled(context: Context, type: String, value: Boolean) =
        p(context).edit().putBoolean(enabledKey(type), value).apply()

    /** Sound URI as a string; empty string when unset. */
    fun sound(context: Context, type: String): String = p(context).getString(soundKey(type), "") ?: ""
    fun setSound(context: Context, type: String, uri: String) =
        p(context).edit().putString(soundKey(type), uri).apply()
}
