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

private class GroupsItem(
    private val refresh: MutableIntState,
    private val context: Context,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val pendingType: MutableState<String?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(details: LazyItemScope, composer: Composer, changed: Int) {
        // Returns early only when the masked bits equal 0x10 and the composer is skipping;
        // otherwise the card is composed again.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1786586416, changed, -1, "com.ralronia.app.ui.screens.NotificationSettingsPage.<anonymous>.<anonymous>.<anonymous> (NotificationSettingsPage.kt:73)")
        }
        // Because refresh.intValue is read here, any change to that counter recomposes this card
        // with the updated number.
        NotificationCategoryCard(
            type = "groups",
            title = LynxLocale.tr("Группы", "Groups"),
            icon = LynxIcons.Outlined.notifications,
            refresh = refresh.intValue,
            onChoose = GroupChooser(context, launcher, pendingType),
            composer = composer,
            changed = 0x6,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
