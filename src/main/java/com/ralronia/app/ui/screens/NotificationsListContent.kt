/*
 * Supplies lazy-list rows for a filtered notification list, rendering each as a SwipeNotification.
 * Dismissing a row stores its id through the preferences, then reloads the whole hidden set into
 * the shared MutableState.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ralronia.app.data.NotificationDto
import com.ralronia.app.data.SocialUiPrefs

internal class NotificationsListContent(
    private val filtered: List<NotificationDto>,
    private val onProfile: (String) -> Unit,
    private val onAction: (NotificationDto) -> Unit,
    private val prefs: SocialUiPrefs,
    private val hiddenState: MutableState<Set<Long>>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Rows are keyed by id, so each id must appear once in filtered, because lazy lists reject
        // duplicate keys.
        scope.items(
            items = filtered,
            key = { it.id },
        ) { dto ->
            val actionBehaviour = remember(onAction, dto) {
                { onAction(dto) }
            }
            // Hides the notification and refreshes the hidden set from the stored preferences.
            val dismissBehaviour = {
                prefs.hideNotification(dto.id)
                hiddenState.value = prefs.hiddenNotifications()
            }
            // These arguments are positional, so their order must match SwipeNotification's
            // parameters: dismiss, then profile, then action.
            SwipeNotification(
                dto,
                dismissBehaviour,
                onProfile,
                actionBehaviour,
            )
        }
    }
}
