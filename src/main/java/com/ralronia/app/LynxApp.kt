package com.ralronia.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralronia.app.realtime.CallReliabilityHelper
import com.ralronia.app.ui.RalroNiaApp
import com.ralronia.app.ui.components.UpdateReleaseNotes
import com.ralronia.app.ui.theme.RalroNiaTheme

/**
 * The activity's whole UI: the theme around RalroNiaApp, which gets the deep links that
 * MainActivity keeps pending until the app has handled them, and the two dialogs that the
 * activity raises itself (an app update offer and the call-reliability prompt).
 */
@Composable
fun LynxApp(activity: MainActivity) {
    val viewModel = (activity.application as RalroNiaApplication).appViewModel
    RalroNiaTheme {
        RalroNiaApp(
            viewModel = viewModel,
            communityInvite = activity.pendingCommunityInvite.value,
            onCommunityInviteConsumed = remember(activity) { ClearPendingInvite(activity) },
            profileDeepLink = activity.pendingProfileUsername.value,
            onProfileDeepLinkConsumed = { activity.pendingProfileUsername.value = null },
            storyDeepLinkId = activity.pendingStoryId.value,
            onStoryDeepLinkConsumed = { activity.pendingStoryId.value = null },
            communityDeepLink = activity.pendingCommunityLink.value,
            onCommunityDeepLinkConsumed = { activity.pendingCommunityLink.value = null },
            chatDeepLinkMessageId = activity.pendingChatMessageId.value,
            chatDeepLinkId = activity.pendingChatId.value,
            onChatDeepLinkConsumed = {
                activity.pendingChatId.value = null
                activity.pendingChatMessageId.value = null
            },
        )
        activity.updateInfo.value?.let { AppUpdateDialog(activity, it) }
        activity.callReliabilityRequirement.value?.let { CallReliabilityDialog(activity, it) }
    }
}

/**
 * Offers the update from MainActivity.showAppUpdate: download, then install the verified APK.
 * A forced update can't be put off; "Позже" on another one skips that version.
 */
@Composable
private fun AppUpdateDialog(activity: MainActivity, info: AppUpdateInfo) {
    val download by AppUpdateManager.downloadState.collectAsStateWithLifecycle()
    val ready = download.phase == UpdatePhase.READY && download.versionCode == info.version_code
    AlertDialog(
        onDismissRequest = { if (!info.force_update && !download.busy) activity.updateInfo.value = null },
        title = { Text("Доступно обновление") },
        text = {
            Column {
                UpdateReleaseNotes(info.version_name, info.notes)
                if (download.busy) LinearProgressIndicator(progress = { download.progress ?: 0f }, modifier = Modifier.fillMaxWidth())
                if (download.message.isNotBlank()) Text(download.message)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !download.busy,
                onClick = {
                    if (ready) AppUpdateManager.installDownloaded(activity)
                    else AppUpdateManager.startDownload(activity, info)
                },
            ) { Text(if (ready) "Установить" else "Скачать") }
        },
        dismissButton = {
            if (!info.force_update) {
                TextButton(
                    enabled = !download.busy,
                    onClick = {
                        AppUpdateManager.skip(activity, info.version_code)
                        activity.updateInfo.value = null
                    },
                ) { Text("Позже") }
            }
        },
    )
}

/**
 * Asks for the next setting that incoming calls need (see CallReliabilityHelper) and opens its
 * system screen; MainActivity.onResume asks again for the one after it.
 */
@Composable
private fun CallReliabilityDialog(activity: MainActivity, requirement: CallReliabilityHelper.Requirement) {
    AlertDialog(
        onDismissRequest = { activity.callReliabilityRequirement.value = null },
        title = { Text(requirement.title) },
        text = { Text(requirement.text) },
        confirmButton = {
            TextButton(onClick = {
                activity.callReliabilityRequirement.value = null
                runCatching { activity.startActivity(requirement.settingsIntent(activity)) }
            }) { Text("Открыть настройки") }
        },
        dismissButton = {
            TextButton(onClick = { activity.callReliabilityRequirement.value = null }) { Text("Не сейчас") }
        },
    )
}
