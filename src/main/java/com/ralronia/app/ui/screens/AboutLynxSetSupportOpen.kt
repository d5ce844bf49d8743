/*
 * This click handler asks aboutLynxPageSetSupportOpen to set the support flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AboutLynxSetSupportOpen(
    private val supportOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = aboutLynxPageSetSupportOpen(supportOpen, true)
}
