/*
 * Keeps the animation preferences as app-wide Compose state, loaded from shared preferences in
 * init and saved in update. init also registers a settings observer and a power-save receiver that
 * both call readSystem, which keeps systemReduced current. readSystem dereferences the context
 * stored by init, so init must run first. Calling update before init changes only the in-memory
 * value.
 */
package com.ralronia.app.data

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat

object AnimationPrefs {
    /**
     * This is Compose state, so readers recompose when init or update replaces it. The private
     * setter keeps those two as the only writers.
     */
    var current by mutableStateOf(AnimationSettings())
        private set

    /** True when battery saver is on, animators are disabled, or the system
     *  transition animation scale is set to 0. */
    var systemReduced by mutableStateOf(false)
        private set

    /** True on low-RAM devices or when the memory class is at most 128 MB. */
    var lowRam = false
        /**
         * This is a plain field, not Compose state, and it is set once in init, so readers see
         * false until then. memoryClass is in megabytes: 128 gives true, 192 gives false.
         */
        private set

    private var app: Context? = null
    /**
     * Each pair holds a stored key and its display label. update accepts a style only if it
     * matches one of these keys.
     */
    val styles = listOf(
        "standard" to "Стандартные",
        "smooth" to "Плавные",
        "spring" to "Пружинные",
        "fast" to "Быстрые",
        "soft" to "Мягкие",
        "liquid" to "Жидкое стекло Lynx",
        "none" to "Без анимаций"
    )

    /**
     * Its handler runs on the main looper, so onChange and the resulting systemReduced write
     * happen on the main thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = readSystem()
    }

    fun init(context: Context) {
        // Later calls return here, so the observers and the receiver are registered only once.
        if (app != null) return
        app = context.applicationContext
        val am = app!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        lowRam = am.isLowRamDevice || am.memoryClass <= 128
        val p = app!!.getSharedPreferences("lynx_animations", Context.MODE_PRIVATE)
        current = AnimationSettings(
            style = p.getString("style", "standard") ?: "standard",
            speed = p.getFloat("speed", 1f),
            effects = p.getString("effects", "standard") ?: "standard",
            screens = p.getBoolean("screens", true),
            menus = p.getBoolean("menus", true),
            messages = p.getBoolean("messages", true),
            reactions = p.getBoolean("reactions", true),
            stories = p.getBoolean("stories", true),
            liquidGlass = p.getBoolean("liquidGlass", true)
        )
        // Re-read the system state whenever either animation scale changes.
        listOf(
            "animator_duration_scale",
            "transition_animation_scale"
        ).forEach {
            app!!.contentResolver.registerContentObserver(Settings.Global.getUriFor(it), false, observer)
        }
        ContextCompat.registerReceiver(
            app!!,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) = readSystem()
            },
            IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        readSystem()
    }

    private fun readSystem() {
        val pm = app!!.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only an exact 0 counts, and a missing setting defaults to 1. The animator duration scale
        // is covered through areAnimatorsEnabled.
        val systemAnimOff = Settings.Global.getFloat(app!!.contentResolver, "transition_animation_scale", 1f) == 0f
        systemReduced = pm.isPowerSaveMode || systemAnimOff || !ValueAnimator.areAnimatorsEnabled()
    }

    fun update(value: AnimationSettings) {
        // Speed must equal one of four steps exactly, so 1.5f or 0.8f becomes 1f while 0.75f is
        // kept. An unknown style such as "bouncy" falls back to standard, and all other fields
        // pass through unchanged.
        val safeSpeed = value.speed.takeIf { it in listOf(0.5f, 0.75f, 1f, 1.25f) } ?: 1f
        val safeStyle = styles.any { it.first == value.style }
        current = value.copy(style = if (safeStyle) value.style else "standard", speed = safeSpeed)
        val a = app ?: return // not initialized yet — nothing to persist to
        a.getSharedPreferences("lynx_animations", Context.MODE_PRIVATE).edit()
            .putString("style", current.style)
            .putFloat("speed", current.speed)
            .putString("effects", current.effects)
            .putBoolean("screens", current.screens)
            .putBoolean("menus", current.menus)
            .putBoolean("messages", current.messages)
            .putBoolean("reactions", current.reactions)
            .putBoolean("stories", current.stories)
            .putBoolean("liquidGlass", current.liquidGlass)
            .apply()
    }
}
