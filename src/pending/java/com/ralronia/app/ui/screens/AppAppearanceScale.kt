/*
 * Passes AppAppearancePrefs.update a copy of the captured appearance whose uiScale is the float it
 * is invoked with.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

internal class AppAppearanceScale(
    private val appAppearance: AppAppearance
) : (Float) -> Unit {
    override fun invoke(it: Float) {
        AppAppearancePrefs.update(
            appAppearance.copy(
                uiScale = it
            )
        )
    }
}
