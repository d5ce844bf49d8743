/*
 * Stores the chosen hour count in the shared state as given, with no range check.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class HoursSelected(
    private val hours: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        hours.intValue = value
    }
}
