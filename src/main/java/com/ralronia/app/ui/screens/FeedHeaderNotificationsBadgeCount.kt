/*
 * Text content of the notification badge, run with the Badge's RowScope.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FeedHeaderNotificationsBadgeCount(
    private val unreadNotifications: Int,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Counts above 99 are shown as 99, so 150 renders "99", while 7 renders "7".
        Text(unreadNotifications.coerceAtMost(99).toString())
    }
}
