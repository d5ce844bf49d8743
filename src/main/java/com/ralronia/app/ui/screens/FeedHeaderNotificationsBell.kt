/*
 * Bell glyph for the feed header, wrapped in a BadgedBox whose badge slot is built from the same
 * unread count.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable

internal class FeedHeaderNotificationsBell(
    private val unreadNotifications: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        BadgedBox(
            badge = { FeedHeaderNotificationsBadge(unreadNotifications)(this) }
        ) {
            LynxGlyph(LynxIcons.Bell, "Notifications")
        }
    }
}
