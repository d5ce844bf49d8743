/*
 * Toggle callback for a notification category card that stores the new switch value in the card's
 * state and saves it under its notification type.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralronia.app.data.NotificationPrefs

private class CategoryCardToggle(
    private val context: Context,
    private val notificationType: String,
    private val enabledState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Setting the local state before saving lets the switch show the tap without waiting on
        // the stored preference.
        enabledState.value = it
        NotificationPrefs.setEnabled(context, notificationType, it)
    }
}
