/*
 * Three power-saving switches, all off by default, which PowerSavingPrefs persists.
 */
package com.ralronia.app.data

data class PowerSavingSettings(
    val reduceAnimations: Boolean = false,
    val disableDecorativeMotion: Boolean = false,
    val lowerRealtimeVisualRate: Boolean = false
)
