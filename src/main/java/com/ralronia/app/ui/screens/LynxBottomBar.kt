/*
 * Draws a three-item navigation bar. The item whose index equals selected is highlighted, and each
 * click calls only its own callback, so the caller must update selected. Because the index is
 * compared directly with 0, 1 and 2, any other value highlights no item.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable

/**
 * The home tabs: feed (0), chats (1) and profile (2). The chats icon carries the unread message
 * count while it is above zero.
 */
@Composable
fun LynxBottomBar(
    selected: Int,
    unreadMessages: Int,
    onFeed: () -> Unit,
    onChats: () -> Unit,
    onProfile: () -> Unit,
) {
    NavigationBar {
        NavigationBarItem(
            selected = selected == 0,
            onClick = onFeed,
            icon = { Box { HomeScreenNavIcon(selected == 0, Icons.Outlined.Home, "Лента")(this) } },
        )
        // The badge slot renders only when unreadMessages > 0, so a count of zero or below shows
        // the bare icon. For example, 3 shows a badge and 0 shows none.
        NavigationBarItem(
            selected = selected == 1,
            onClick = onChats,
            icon = {
                BadgedBox(badge = { if (unreadMessages > 0) HomeScreenBadgeBox(unreadMessages)(this) }) {
                    HomeScreenNavIcon(selected == 1, Icons.Outlined.ChatBubbleOutline, "Чаты")(this)
                }
            },
        )
        NavigationBarItem(
            selected = selected == 2,
            onClick = onProfile,
            icon = { Box { HomeScreenNavIcon(selected == 2, Icons.Outlined.AccountCircle, "Профиль")(this) } },
        )
    }
}
