/*
 * Opens the devices page from security, records security as where back returns, and asks for
 * sessions first only if none are loaded.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SecurityDevicesPageAction(
    private val authSessions: List<com.ralronia.app.data.AuthSessionDto>,
    private val onLoadAuthSessions: () -> Unit,
    private val devicesBackPage: MutableState<SettingsPage>,
    private val page: MutableState<SettingsPage>,
): () -> Unit {
    /**
     * authSessions is the list given at construction, so emptiness is judged on that list.
     */
    override fun invoke() = Unit.apply {
        // Sessions are only fetched when none have been loaded yet.
        setDevicesBackPage(devicesBackPage, SettingsPage.SECURITY)
        if (authSessions.isEmpty()) onLoadAuthSessions()
        setPage(page, SettingsPage.DEVICES)
    }
}
