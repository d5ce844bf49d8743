/*
 * Callback that resets the notification error state to null each time it is invoked.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HomeScreenClearNotificationError(
    private val notificationError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setNotificationError(notificationError, null)
    }
}
