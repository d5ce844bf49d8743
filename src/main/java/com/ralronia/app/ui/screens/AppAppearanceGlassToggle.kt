package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

/**
 * Changes only glassEnabled. Every other field keeps the values captured at construction.
 */
internal class AppAppearanceGlassToggle(
    private val appAppearance: AppAppearance
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        AppAppearancePrefs.update(
            appAppearance.copy(
                glassEnabled = it
            )
        )
    }
}
