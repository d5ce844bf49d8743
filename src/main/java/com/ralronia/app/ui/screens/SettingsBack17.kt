/*
 * Zero-argument function object that stores onBack and six state holders and forwards them to
 * settingsBack on every call; it keeps no state of its own and returns nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Every field is a read-only reference, so each call reuses the same holders, and newer values
 * reach settingsBack only through their contents.
 */
private class SettingsBack17(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) : Function0<Unit> {
    /**
     * The arguments must stay in the order settingsBack declares them.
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
