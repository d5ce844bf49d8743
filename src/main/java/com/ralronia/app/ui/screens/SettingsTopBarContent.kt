/*
 * Draws the settings top bar with a localized title and a back action. The action is built from
 * onBack and six state holders shared with the settings screen, so pressing back can read or reset
 * the dialog, exception and page state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.ralronia.app.data.LynxLocale

// Top bar of the settings screen: the title and a back action that is
// remembered per `onBack`.
internal class SettingsTopBarContent(
    private val onBack: () -> Unit,
    private val exceptionKind: MutableState<ExceptionKind?>,
    private val languageDialog: MutableState<Boolean>,
    private val passwordOpen: MutableState<Boolean>,
    private val page: MutableState<SettingsPage>,
    private val updatesBackPage: MutableState<SettingsPage>,
    private val devicesBackPage: MutableState<SettingsPage>,
) {
    @Composable
    fun Content() {
        // LynxLocale.tr receives both a Russian and an English form of the title.
        val title = LynxLocale.tr("Настройки", "Settings")
        // This is keyed only on onBack, so a new action is built only when onBack changes. Passing
        // in different state holders with the same onBack keeps the earlier action.
        val backAction = remember(onBack) {
            SettingsTopBarBackAction(onBack, exceptionKind, languageDialog, passwordOpen, page, updatesBackPage, devicesBackPage)
        }
        SettingsTopBar(title, backAction)
    }
}
