/*
 * General chooser callback that sends whatever notification type it receives to choose, together
 * with the context, activity-result launcher and pending-type state supplied when it was built.
 */
package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class NotificationTypeChooser(
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        choose(context, launcher, pendingType, it)
    }
}
