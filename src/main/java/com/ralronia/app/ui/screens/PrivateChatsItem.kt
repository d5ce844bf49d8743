/*
 * Lazy-list item for the "private" notification category. It draws a NotificationCategoryCard with
 * a localized private-chats title and the notifications icon, and it passes a PrivateChatChooser
 * as onChoose, built from this item's context, launcher and pending-type state.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

private class PrivateChatsItem(
    private val refresh: MutableIntState,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(details: LazyItemScope) {
        // The type string "private" is what the card and the chooser receive, so it must match the
        // key used for this category wherever notification types are handled.
        NotificationCategoryCard(
            type = "private",
            title = LynxLocale.tr("Личные сообщения", "Private chats"),
            icon = LynxIcons.Outlined.notifications,
            refresh = refresh.intValue,
            onChoose = PrivateChatChooser(context, launcher, pendingType),
        )
    }
}
