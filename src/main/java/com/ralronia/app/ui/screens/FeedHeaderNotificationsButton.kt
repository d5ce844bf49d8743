/*
 * Renders the feed header's notifications control: a 44dp icon button holding a bell glyph with a
 * badge built from the unread count.
 */
package com.ralronia.app.ui.screens

import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.foundation.layout.size
import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ralronia.app.ui.components.LynxIconButton

internal class FeedHeaderNotificationsButton(
    private val onNotifications: () -> Unit,
    private val unreadNotifications: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The whole 44dp button, badge included, triggers onNotifications.
        LynxIconButton(
            onClick = onNotifications,
            modifier = Modifier.size(44.dp),
        ) {
            // The badge object is rebuilt from the count on each composition, and counts of zero
            // or less show no badge.
            BadgedBox(
                badge = { FeedHeaderNotificationsBadge(unreadNotifications)(this) }
            ) {
                LynxGlyph(LynxIcons.Bell, "Notifications")
            }
        }
    }
}
