/*
 * Keeps power-saving settings in Compose state so readers recompose when they change, and mirrors
 * them to private SharedPreferences. init loads the stored flags and keeps the context. update
 * swaps the state and, once a context exists, writes all three flags with apply.
 */
package com.ralronia.app.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object PowerSavingPrefs {
    /**
     * The private setter means the value changes only through init or update.
     */
    var current by mutableStateOf(PowerSavingSettings())
        private set

    private const val PREFS = "lynx_power_saving"
    private var app: Context? = null

    fun init(context: Context) {
        // Keeping the application context rather than the caller's context means the singleton
        // does not hold an activity alive.
        app = context.applicationContext
        val prefs = app!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        current = PowerSavingSettings(
            reduceAnimations = prefs.getBoolean("reduce_animations", false),
            disableDecorativeMotion = prefs.getBoolean("disable_decorative_motion", false),
            lowerRealtimeVisualRate = prefs.getBoolean("lower_visual_rate", false)
        )
    }

    fun update(value: PowerSavingSettings) {
        current = value
        // Before init() there is nowhere to persist to; keep the in-memory value only.
        val ctx = app ?: return
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("reduce_animations", value.reduceAnimations)
            .putBoolean("disable_decorative_motion", value.disableDecorativeMotion)
            .putBoolean("lower_visual_rate", value.lowerRealtimeVisualRate)
            .apply()
    }
}
