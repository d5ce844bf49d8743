package com.ralronia.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.ralronia.app.data.LynxLocale
import com.ralronia.app.ui.icons.LynxIcons

private class PrivateChatsItem(
    private val refresh: MutableIntState,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(details: LazyItemScope, composer: Composer, changed: Int) {
        // Skips only when the bits under mask 0x51 read 0x10 and the composer allows it; any other
        // combination rebuilds the card.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1683131047, changed, -1, "com.ralronia.app.ui.screens.NotificationSettingsPage.<anonymous>.<anonymous>.<anonymous> (NotificationSettingsPage.kt:72)")
        }
        // Reading refresh.intValue here makes this item recompose whenever the counter changes,
        // passing the new value in.
        NotificationCategoryCard(
            type = "private",
            title = LynxLocale.tr("Личные сообщения", "Private chats"),
            icon = LynxIcons.Outlined.notifications,
            refresh = refresh.intValue,
            onChoose = PrivateChatChooser(context, launcher, pendingType),
            composer = composer,
            changed = 0x6,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
