/*
 * Builds a copy of the captured settings snapshot with reduceAnimations set to the given value and
 * saves it through PowerSavingPrefs.update.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.data.PowerSavingPrefs
import com.ralronia.app.data.PowerSavingSettings

internal class PowerSavingFlagOneUpdate(
    private val state: PowerSavingSettings,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        PowerSavingPrefs.update(state.copy(reduceAnimations = value))
    }
}
