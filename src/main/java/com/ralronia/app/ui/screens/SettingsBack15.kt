/*
 * Wraps a back action as a zero-argument function object: it captures onBack and six MutableState
 * holders and, each time it is invoked, passes all seven on unchanged to settingsBack.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SettingsBack15(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) : Function0<Unit> {
    /**
     * All the work, including calling onBack, happens in settingsBack.
     */
    override fun invoke() {
        // The holders themselves are passed, not their current values, so settingsBack receives
        // the live state objects.
        settingsBack(
            onBack,
            exceptionKind,
            languageDialog,
            passwordOpen,
            page,
            updatesBackPage,
            devicesBackPage,
        )
    }
}
