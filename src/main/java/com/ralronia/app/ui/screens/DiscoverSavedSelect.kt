/*
 * Click action that writes "saved" into the shared section state through setSection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverSavedSelect(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "saved")
}
