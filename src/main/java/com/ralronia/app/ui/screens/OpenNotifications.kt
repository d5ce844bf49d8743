/*
 * Requests a notifications load with the argument true, then sets the shared notificationsOpen
 * flag to true.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

class OpenNotifications(
    private val onLoadNotifications: (Boolean) -> Unit,
    private val notificationsOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onLoadNotifications(true)
        notificationsOpen.value = true
    }
}
