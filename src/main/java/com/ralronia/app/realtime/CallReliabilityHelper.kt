package com.ralronia.app.realtime

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * The settings that incoming calls need to ring reliably, and when to ask the user for them.
 */
object CallReliabilityHelper {
    private const val PREFS = "lynx_call_reliability"
    private const val KEY_PROMPTED_AT = "prompted_at"
    private const val PROMPT_INTERVAL_MS = 24 * 60 * 60 * 1000L

    enum class Requirement(val title: String, val text: String) {
        NOTIFICATIONS("Уведомления", "Разрешите уведомления, чтобы видеть входящие звонки и сообщения."),
        FULL_SCREEN_CALLS("Звонки на весь экран", "Разрешите показ входящих звонков поверх экрана блокировки."),
        BATTERY("Работа в фоне", "Отключите оптимизацию батареи, чтобы звонки приходили, когда приложение закрыто.");

        /** Opens the system screen where the user grants this requirement. */
        fun settingsIntent(context: Context): Intent = when (this) {
            NOTIFICATIONS -> Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            FULL_SCREEN_CALLS -> Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, Uri.parse("package:${context.packageName}"))
            BATTERY -> Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}"))
        }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /** The first requirement not yet granted, or null when calls can ring reliably. */
    fun nextRequirement(context: Context): Requirement? = when {
        Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED ->
            Requirement.NOTIFICATIONS
        Build.VERSION.SDK_INT >= 34 && !(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent() ->
            Requirement.FULL_SCREEN_CALLS
        !(context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName) ->
            Requirement.BATTERY
        else -> null
    }

    /** True at most once a day while a requirement is missing; a true answer counts as the prompt. */
    fun shouldPrompt(context: Context): Boolean {
        if (nextRequirement(context) == null) return false
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (now - prefs.getLong(KEY_PROMPTED_AT, 0L) < PROMPT_INTERVAL_MS) return false
        prefs.edit().putLong(KEY_PROMPTED_AT, now).apply()
        return true
    }
}
