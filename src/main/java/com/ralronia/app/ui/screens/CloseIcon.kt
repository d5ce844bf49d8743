/*
 * Composable that draws a white back-arrow icon, with an accessibility description from
 * LynxLocale.tr given Russian and English text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

@Composable
private fun CloseIcon() {
    Icon(
        LynxIcons.AutoMirrored.Filled.arrowBack,
        contentDescription = LynxLocale.tr("Закрыть", "Close"),
        tint = Color.White,
    )
}
