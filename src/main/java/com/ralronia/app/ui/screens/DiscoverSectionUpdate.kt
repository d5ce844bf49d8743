/*
 * Passes any incoming string straight to setSection, with no check against known section names.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class DiscoverSectionUpdate(
    private val section: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) = setSection(section, value)
}
