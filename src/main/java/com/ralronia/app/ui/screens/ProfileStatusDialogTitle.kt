/*
 * Supplies the title of the profile-status dialog, with Russian and English wording passed to
 * LynxLocale.tr.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object ProfileStatusDialogTitle {
    val statusDialogTitle: @Composable () -> Unit = {
        Text(LynxLocale.tr("Статус профиля", "Profile status"))
    }
}
