/*
 * Function object with no parameters that forwards onBack and six state holders, in constructor
 * order, to settingsBack whenever it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

private class SettingsBack19(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) : Function0<Unit> {
    /**
     * Nothing is caught here, so any exception thrown by settingsBack reaches whoever invoked this
     * object.
     */
    override fun invoke() {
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
