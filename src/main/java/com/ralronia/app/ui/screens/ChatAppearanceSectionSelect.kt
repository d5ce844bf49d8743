/*
 * This click handler selects a section by writing its title into the shared section state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatAppearanceSectionSelect(
    private val title: String,
    private val section: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { section.value = title }
}
