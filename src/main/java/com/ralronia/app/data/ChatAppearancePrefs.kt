/*
 * Persists ChatAppearance in a private SharedPreferences file, with one key per field. Both load
 * and save clamp each numeric field into the same range, so an out-of-range value is corrected
 * when it is read and is never written back.
 */
package com.ralronia.app.data

import android.content.Context
import kotlin.ranges.coerceIn

object ChatAppearancePrefs {
    private const val PREFS = "lynx_chat_appearance"
    private const val KEY_FONT = "font_sp"
    private const val KEY_RADIUS = "bubble_radius_dp"
    private const val KEY_SPACING = "message_spacing_dp"
    private const val KEY_WIDTH = "bubble_width_fraction"
    private const val KEY_WALLPAPER = "wallpaper_style"
    private const val KEY_COMPOSER = "compact_composer"

    /**
     * A missing key falls back to the ChatAppearance default. A stored font of 30 comes back as
     * 21. A null wallpaper string falls back to the default style.
     */
    fun load(context: Context): ChatAppearance {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return ChatAppearance(
            fontSp = p.getFloat(KEY_FONT, 16f).coerceIn(13f, 21f),
            bubbleRadiusDp = p.getFloat(KEY_RADIUS, 18f).coerceIn(10f, 30f),
            messageSpacingDp = p.getFloat(KEY_SPACING, 4f).coerceIn(2f, 12f),
            bubbleWidthFraction = p.getFloat(KEY_WIDTH, 0.72f).coerceIn(0.62f, 0.88f),
            wallpaperStyle = p.getString(KEY_WALLPAPER, "telegram") ?: "telegram",
            compactComposer = p.getBoolean(KEY_COMPOSER, false)
        )
    }

    /**
     * The write goes through apply, so a load that follows at once sees the new in-memory values,
     * though the disk write may still be pending.
     */
    fun save(context: Context, value: ChatAppearance) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putFloat(KEY_FONT, value.fontSp.coerceIn(13f, 21f))
            .putFloat(KEY_RADIUS, value.bubbleRadiusDp.coerceIn(10f, 30f))
            .putFloat(KEY_SPACING, value.messageSpacingDp.coerceIn(2f, 12f))
            .putFloat(KEY_WIDTH, value.bubbleWidthFraction.coerceIn(0.62f, 0.88f))
            .putString(KEY_WALLPAPER, value.wallpaperStyle)
            .putBoolean(KEY_COMPOSER, value.compactComposer)
            .apply()
    }
}
