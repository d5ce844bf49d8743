/*
 * Badge slot for the notifications bell that draws a Material Badge with the count only when
 * unreadNotifications is positive, so zero or negative counts show nothing.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable

internal class FeedHeaderNotificationsBadge(
    private val unreadNotifications: Int,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        if (unreadNotifications > 0) Badge { FeedHeaderNotificationsBadgeCount(unreadNotifications)(this) }
    }
}
