/*
 * Renders a semi-bold caption whose text comes from LynxLocale.tr given Russian and English
 * strings.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.ralronia.app.data.LynxLocale

@Composable
private fun ReportLabel() {
    Text(
        LynxLocale.tr("Пожаловаться", "Report"),
        fontWeight = FontWeight.SemiBold,
    )
}
