/*
 * Closes the settings view by setting settingsOpen to false when invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class HomeScreenCloseSettings(private val settingsOpen: MutableState<Boolean>) : () -> Unit { override fun invoke() { writeSettingsOpen(settingsOpen, false) } }
