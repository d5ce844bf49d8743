/*
 * Notifications back callback; every call forwards onBack and the six shared settings states,
 * unchanged and in constructor order, to settingsBack and nothing else.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NotificationsBackAction(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
): () -> Unit {
    /**
     * The expression body returns settingsBack's result, which must be Unit to satisfy () -> Unit.
     */
    override fun invoke() = settingsBack(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage)
}
