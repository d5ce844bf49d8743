package com.ralronia.app.data

import android.content.Context

/** Локальная (устройство) настройка стиля уведомления о звонке. */
object CallNotificationPrefs {
    private const val FILE = "lynx_call_notifications"
    private const val FULL_SCREEN = "full_screen"

    /** Полноэкранный звонок. По умолчанию true. */
    fun fullScreen(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(FULL_SCREEN, true)

    /**
     * apply() writes to disk asynchronously, but later reads from the same preferences see the new
     * value at once.
     */
    fun setFullScreen(context: Context, value: Boolean) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(FULL_SCREEN, value).apply()
    }
}
