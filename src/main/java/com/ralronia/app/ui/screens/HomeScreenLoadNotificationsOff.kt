/*
 * Calls the notification-loading callback with false each time it is invoked.
 */
package com.ralronia.app.ui.screens

@Suppress("unused")
private class HomeScreenLoadNotificationsOff(
    private val onLoadNotifications: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onLoadNotifications(false)
    }
}
