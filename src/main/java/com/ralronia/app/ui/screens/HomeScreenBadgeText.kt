/*
 * Shows a badge count as Text inside a Badge's row content.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class HomeScreenBadgeText(
    private val badge: Int,
) {
    /**
     * For example, 150 shows as 99+, while 99 or 0 print unchanged.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // Counts above 99 are capped as "99+"
        Text(text = if (badge > 99) "99+" else badge.toString())
    }
}
