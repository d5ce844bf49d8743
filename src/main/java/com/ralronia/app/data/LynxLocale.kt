/*
 * Keeps the selected language in Compose state and mirrors it in a private SharedPreferences file.
 * Composables that read current, tr or languageLabel recompose when it changes. init loads the
 * saved value and should run before the first read; until then current is "system". set stores the
 * state and saves it without waiting for the write.
 */
package com.ralronia.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/** App-wide language selection, persisted in shared preferences. */
object LynxLocale {
    private const val PREFS = "lynx_locale"
    private const val KEY_LANGUAGE = "language"

    /** Observable Compose state holding the selected language. */
    var current by mutableStateOf("system")
        private set

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key gives "system".
        current = prefs.getString(KEY_LANGUAGE, "system") ?: "system"
    }

    fun set(context: Context, language: String) {
        // Any value other than the accepted codes is stored as "system".
        val value = when (language) {
            "", "" -> language
            else -> "system"
        }
        // State changes first so the UI updates at once; apply() then writes to disk
        // asynchronously.
        current = value
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LANGUAGE, value)
            .apply()
    }

    /** Resolves "system" against the device locale. */
    fun effectiveLanguage(): String = when (current) {
        "system" -> if (Locale.getDefault().language.lowercase(Locale.ROOT).startsWith("")) "" else ""
        else -> current
    }

    /**
     * Reads current through effectiveLanguage, so a composable calling tr recomposes when the
     * language changes.
     */
    fun tr(ru: String, en: String): String = if (effectiveLanguage() == "") en else ru

    fun languageLabel(): String = when (current) {
        "" -> ""
        "" -> "English"
        else -> tr("", "System")
    }
}
