/*
 * Callback that records ABOUT as the updates back page, then switches page to UPDATES, through the
 * shared state holders.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AboutUpdatesPageAction(
    private val updatesBackPage: MutableState<SettingsPage>,
    private val page: MutableState<SettingsPage>,
): () -> Unit {
    override fun invoke() = Unit.apply {
        setUpdatesBackPage(updatesBackPage, SettingsPage.ABOUT)
        setPage(page, SettingsPage.UPDATES)
    }
}
