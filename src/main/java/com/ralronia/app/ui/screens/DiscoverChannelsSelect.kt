/*
 * Click action that writes "channels" into the shared section state through setSection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverChannelsSelect(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "channels")
}
