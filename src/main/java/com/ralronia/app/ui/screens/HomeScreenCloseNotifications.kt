/*
 * Closes the notifications panel when invoked by writing false into the shared open-flag state.
 */
package com.ralronia.app.ui.screens

import androidx.compose.runtime.MutableState

@Suppress("unused")
internal class HomeScreenCloseNotifications(
    private val notificationsOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        notificationsOpen.value = false
    }
}
