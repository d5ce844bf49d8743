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

private class ChannelsItem(
    private val refresh: MutableIntState,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(details: LazyItemScope, composer: Composer, changed: Int) {
        // Reuses the previous output only when the bits under 0x51 read 0x10 and the composer
        // allows skipping; otherwise the card is rebuilt.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-859831663, changed, -1, "com.ralronia.app.ui.screens.NotificationSettingsPage.<anonymous>.<anonymous>.<anonymous> (NotificationSettingsPage.kt:74)")
        }
        // The read of refresh.intValue subscribes this item to the counter, so incrementing it
        // redraws the card with the new value.
        NotificationCategoryCard(
            type = "channels",
            title = LynxLocale.tr("Каналы", "Channels"),
            icon = LynxIcons.Outlined.notifications,
            refresh = refresh.intValue,
            onChoose = ChannelChooser(context, launcher, pendingType),
            composer = composer,
            changed = 0x6,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
