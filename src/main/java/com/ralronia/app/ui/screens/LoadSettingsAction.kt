/*
 * Suspend function object that binds an api and a settings state, so callers can run loadSettings
 * with no arguments.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState
import com.ralronia.app.data.RalroNiaApi
import com.ralronia.app.data.SecuritySettingsDto

internal class LoadSettingsAction(
    private val api: RalroNiaApi,
    private val settingsState: MutableState<SecuritySettingsDto?>,
) : suspend () -> Unit {
    override suspend fun invoke() = loadSettings(api = api, settingsState = settingsState)
}
