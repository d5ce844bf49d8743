/*
 * Chooser callback for the channels card that passes the tapped notification type to the shared
 * choose function, along with the context, activity-result launcher and pending-type state it
 * holds.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class ChannelChooser(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        choose(context, launcher, pendingType, it)
    }
}
