/*
 * This back handler passes the caller's onBack and the section state on to chatAppearancePageBack.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatAppearanceBackAction(
    private val onBack: () -> Unit,
    private val section: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = chatAppearancePageBack(onBack, section)
}
