/*
 * Draws the power-saving settings top bar, with a title taken from LynxLocale.tr's Russian and
 * English forms. Its back action passes the held callback, dialog flags and page states straight
 * to settingsBack, which receives them in constructor order.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale

private class SettingsScreenTopBarContent(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) {
    @Composable
    operator fun invoke() {
        SettingsTopBar(LynxLocale.tr("Энергосбережение", "Power saving")) {
            settingsBack(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage)
        }
    }
}
