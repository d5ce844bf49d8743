/*
 * Supplies the hint text for the profile status field, giving LynxLocale.tr Russian and English
 * examples written with Unicode escapes.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.ralronia.app.data.LynxLocale

internal object ProfileStatusPlaceholder {
    val statusPlaceholder: @Composable () -> Unit = {
        Text(LynxLocale.tr("\ud83c\udfae Играю, \ud83d\udcbb Работаю\u2026", "\ud83c\udfae Gaming, \ud83d\udcbb Working\u2026"))
    }
}
