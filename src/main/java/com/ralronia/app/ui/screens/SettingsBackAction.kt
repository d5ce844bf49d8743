/*
 * Wraps settingsBack in a no-argument lambda so it can be handed out as a plain back callback.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * The lambda captures the state holders themselves, so it acts on whatever they contain when it is
 * invoked.
 */
fun settingsBackAction(
    onBack: () -> Unit,
    exceptionKind: MutableState<ExceptionKind?>,
    languageDialog: MutableState<Boolean>,
    passwordOpen: MutableState<Boolean>,
    page: MutableState<SettingsPage>,
    updatesBackPage: MutableState<SettingsPage>,
    devicesBackPage: MutableState<SettingsPage>,
): () -> Unit = {
    settingsBack(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage)
}
