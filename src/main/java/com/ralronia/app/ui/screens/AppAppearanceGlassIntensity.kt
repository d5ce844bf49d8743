/*
 * Passes AppAppearancePrefs.update a copy of the captured appearance with only glassIntensity
 * replaced by the float it is called with.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

internal class AppAppearanceGlassIntensity(
    private val appAppearance: AppAppearance
) : (Float) -> Unit {
    override fun invoke(it: Float) {
        AppAppearancePrefs.update(
            appAppearance.copy(
                glassIntensity = it
            )
        )
    }
}
