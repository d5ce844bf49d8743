/*
 * Turns the level fixed at construction into a single AppAppearancePrefs update: any level above 0
 * enables glass and is stored as the intensity, so 0.6 yields glassEnabled true and glassIntensity
 * 0.6.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

internal class AppAppearanceGlassLevel(
    private val appAppearance: AppAppearance,
    private val level: Float
) : () -> Unit {
    override fun invoke() {
        // Level 0 turns glass off but keeps the previous intensity
        AppAppearancePrefs.update(
            appAppearance.copy(
                glassEnabled = level > 0f,
                glassIntensity = if (level == 0f) {
                    appAppearance.glassIntensity
                } else {
                    level
                }
            )
        )
    }
}
