package com.ralronia.app.ui.screens

import com.ralronia.app.ui.icons.LynxIcons
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FeedScreen18_1_2_1(
    private val unreadNotifications: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // This is a bell with a count badge and no click handler, and zero or negative counts show
        // the bare bell.
        BadgedBox(
            badge = {
                if (unreadNotifications > 0) Badge { Text(unreadNotifications.coerceAtMost(99).toString()) }
            }
        ) {
            LynxGlyph(LynxIcons.Bell, "Notifications")
        }
    }
}
