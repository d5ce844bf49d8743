/*
 * Click action that writes "search" into the shared section state through setSection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverSearchSelect(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "search")
}
