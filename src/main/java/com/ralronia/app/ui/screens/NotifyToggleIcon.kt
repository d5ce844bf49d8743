/*
 * Composable icon for the notification toggle menu item.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.ralronia.app.ui.icons.LynxIcons

internal class NotifyToggleIcon(
    private val notifyEnabled: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Shows the icon for what a tap would do, notificationsOff while notifications are
        // enabled, and passes no content description.
        Icon(
            if (notifyEnabled) LynxIcons.Default.notificationsOff else LynxIcons.Default.notificationsActive,
            null
        )
    }
}
