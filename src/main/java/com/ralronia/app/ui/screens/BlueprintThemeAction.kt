package com.ralronia.app.ui.screens

import com.ralronia.app.data.ChatAppearance

/**
 * Reports a copy of the appearance captured at construction, with wallpaperStyle "blueprint".
 */
internal class BlueprintThemeAction(
    private val onChange: (ChatAppearance) -> Unit,
    private val appearance: ChatAppearance,
) : () -> Unit {
    override fun invoke(): Unit = onChange(appearance.copy(wallpaperStyle = "blueprint"))
}
