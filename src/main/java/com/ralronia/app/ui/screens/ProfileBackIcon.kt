/*
 * Supplies the profile back-arrow icon, with a Russian content description, as one lambda created
 * once and shared.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralronia.app.ui.icons.LynxIcons

internal object ProfileBackIcon {
    val backIcon: @Composable () -> Unit = {
        Icon(LynxIcons.AutoMirrored.Filled.ArrowBack, "Назад")
    }
}
