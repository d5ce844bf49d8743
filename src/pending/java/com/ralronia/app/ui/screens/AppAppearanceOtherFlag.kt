/*
 * Replaces only dictBloom with the received Boolean, keeps the construction-time appearance
 * otherwise, and hands the copy to AppAppearancePrefs.update.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.AppAppearance
import com.ralronia.app.data.AppAppearancePrefs

internal class AppAppearanceOtherFlag(
    private val appAppearance: AppAppearance
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        AppAppearancePrefs.update(
            appAppearance.copy(
                dictBloom = enabled
            )
        )
    }
}
