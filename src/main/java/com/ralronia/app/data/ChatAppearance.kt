/*
 * Immutable chat display settings whose defaults match the fallbacks used by ChatAppearancePrefs.
 */
package com.ralronia.app.data

data class ChatAppearance(
    val fontSp: Float = 16f,
    val bubbleRadiusDp: Float = 18f,
    val messageSpacingDp: Float = 4f,
    val bubbleWidthFraction: Float = 0.72f,
    val wallpaperStyle: String = "telegram",
    val compactComposer: Boolean = false
)
