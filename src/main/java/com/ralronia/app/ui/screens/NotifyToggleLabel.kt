/*
 * Composable semibold label for the notification toggle menu item, worded as the action a tap
 * performs rather than the current state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.ralronia.app.data.LynxLocale

internal class NotifyToggleLabel(
    private val notifyEnabled: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (notifyEnabled) {
                LynxLocale.tr("Не уведомлять об историях", "Mute story notifications")
            } else {
                LynxLocale.tr("Уведомлять об историях", "Notify about stories")
            },
            fontWeight = FontWeight.SemiBold
        )
    }
}
