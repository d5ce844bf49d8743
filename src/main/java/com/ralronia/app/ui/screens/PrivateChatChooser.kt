/*
 * Chooser callback for the private-chats card that sends the tapped notification type to choose,
 * along with the context, activity-result launcher and pending-type state captured at
 * construction.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class PrivateChatChooser(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        choose(context, launcher, pendingType, it)
    }
}
