/*
 * Supplies the edit-profile label, giving LynxLocale.tr both its Russian and its English text.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object ProfileEditLabel {
    val editProfileLabel: @Composable () -> Unit = {
        Text(LynxLocale.tr("Изменить профиль", "Edit profile"))
    }
}
