/*
 * Shows the app-language label, passing Russian and English text to LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.ralronia.app.data.LynxLocale

@Composable
private fun AppLanguageLabel() {
    Text(LynxLocale.tr("Язык приложения", "App language"))
}
