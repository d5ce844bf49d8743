/*
 * Click action that writes "stories" into the shared section state through setSection.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DiscoverStoriesSelect(
    private val section: MutableState<String>,
) : () -> Unit {
    override fun invoke() = setSection(section, "stories")
}
