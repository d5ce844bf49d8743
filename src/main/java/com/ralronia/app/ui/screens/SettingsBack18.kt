/*
 * Holds onBack plus six MutableState references and hands them to settingsBack when called,
 * letting a single no-argument callback carry all the state that settingsBack works on.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * The fields are MutableState references, not copied values, so an instance built once still
 * reflects any later writes to those holders when invoked.
 */
private class SettingsBack18(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) : Function0<Unit> {
    /**
     * Any change to how back works belongs in settingsBack, not in this class.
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
