/*
 * Draws the outlined logout icon for terminating a session, tinted with onSurfaceVariant.
 */
package com.ralronia.app.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

@Composable
internal fun TerminateSessionIcon() {
    // The second argument is the content description, so screen readers announce the localized
    // terminate-session text.
    Icon(
        LynxIcons.Outlined.logout,
        LynxLocale.tr("Завершить сеанс", "Terminate session"),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
